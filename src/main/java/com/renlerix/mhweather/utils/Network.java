/*
 * Reports whether the device currently has an active network that is connected.
 */
package com.renlerix.mhweather.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class Network {

    /**
     * 有可用的网络连接时返回 true
     */
    public static boolean isNetWorkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null; a network that exists but is still connecting gives false.
        return info != null && info.isConnected();
    }
}
