/*
 * Stand-in for the Pangle (穿山甲) ad SDK: the ad manager held by the app's TTAdManagerHolder.
 * No network, no real ads; the permission request asks for the location the app's locate needs.
 */
package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    /** Asks an Activity for the location permissions while they are not granted. */
    public void requestPermissionIfNecessary(Context context) {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (context instanceof Activity
                && (ContextCompat.checkSelfPermission(context, location[0]) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, location[1]) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions((Activity) context, location, 0);
        }
    }
}
