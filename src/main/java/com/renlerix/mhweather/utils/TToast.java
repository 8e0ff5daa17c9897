/*
 * Shows msg through the show method of the shared base Toast helper.
 */
package com.renlerix.mhweather.utils;

import android.content.Context;

import com.renlerix.mhweather.base.utils.Toast;

/**
 * 短 Toast，交给 base/utils/Toast 显示。
 */
public class TToast {

    public static void show(Context context, String msg) {
        Toast.show(msg);
    }
}
