package com.renlerix.mhweather.utils;

import org.json.JSONObject;

/**
 * Description: Response 响应回调接口
 */
public interface HandleResultListener {
    /**
     * 错误信息回调
     * @param obj
     */
    void onFailure(Object obj);

    /**
     * 服务器成功信息回调
     * @param jsonObject
     */
    void onSuccess(JSONObject jsonObject);

    /**
     * Called only through JSONCallback.onStart, on the caller's thread.
     */
    void onStart();

    /**
     * JSONCallback calls this on the main thread after a result is handled.
     */
    void onFinish();
}
