/*
 * Stand-in for the Pangle (穿山甲) ad SDK: the ad manager held by the app's TTAdManagerHolder.
 * No network, no real ads, no permission requests.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** Does nothing: the stand-in needs no permission. */
    public void requestPermissionIfNecessary(Context context) {
    }
}
