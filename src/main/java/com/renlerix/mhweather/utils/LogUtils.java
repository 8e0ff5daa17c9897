/*
 * Writes info-level log lines; a null message is logged as "null".
 */
package com.renlerix.mhweather.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    public static void showLog(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
