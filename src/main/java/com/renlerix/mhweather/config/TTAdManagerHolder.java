package com.renlerix.mhweather.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * 穿山甲广告管理者的持有者：Application 启动时调用 init，各页面用 get().createAdNative(context)
 * 创建广告加载器。未调用 init 时 get() 也会创建管理者。
 */
public class TTAdManagerHolder {
    private static TTAdManager sAdManager;

    private TTAdManagerHolder() {
    }

    /** 在 Application.onCreate 中调用；当前 SDK 无需 appId，context 不会被保存。 */
    public static void init(Context context) {
        get();
    }

    public static synchronized TTAdManager get() {
        if (sAdManager == null) {
            sAdManager = new TTAdManager();
        }
        return sAdManager;
    }
}
