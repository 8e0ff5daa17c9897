/*
 * Picks the server base URL from a settable environment name. Only the debug name selects
 * API_DEBUG, and any other value, including the initial empty one, falls back to API_RELEASE.
 */
package com.android.lib_http;

public class Host {
    /**
     * 生产环境服务器地址
     */
    public static final String API_RELEASE = "https://api.weather.example/";
    /**
     * 开发环境服务器地址
     */
    public static String API_DEBUG = "https://api.weather.example/";

    public static final String ENV_DEBUG = "debug";//开发环境

    public static final String ENV_RELEASE = "release";//生产环境

    private static String currentEnv = "";

    public static String api() {
        switch (currentEnv) {
            case ENV_DEBUG:{
                return API_DEBUG;
            }
        }
        return API_RELEASE;
    }

    public static String getCurrentEnv() {
        return currentEnv;
    }

    /**
     * RetrofitManager reads api() only once, when it is built, so set this before its first
     * getInstance call.
     */
    public static void setCurrentEnv(String currentEnv) {
        Host.currentEnv = currentEnv;
    }
}
