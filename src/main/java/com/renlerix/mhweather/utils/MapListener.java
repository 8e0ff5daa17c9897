package com.renlerix.mhweather.utils;

import android.util.Log;

import org.json.JSONObject;

/**
 * BaseActivity.netReq 的回调。JSONCallback 只在返回 status 为 true 时在主线程调用 onSuccess，
 * 其余情况调用 onFailure。使用时只需覆盖 onSuccess。
 */
public class MapListener implements HandleResultListener {

    private static final String TAG = "MapListener";

    @Override
    public void onSuccess(JSONObject jsonObject) {
    }

    @Override
    public void onFailure(Object obj) {
        Log.i(TAG, "onFailure: " + obj);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
