package com.renlerix.mhweather.utils;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Description: OkHttp 提交请求回调器
 */
public class JSONCallback implements Callback {

    private final static String TAG = "devuser JSONCallback";
    private HandleResultListener mListener;
    private Handler mUITransHandler;


    public JSONCallback(HandleResultListener listener) {
        mListener = listener;
        // Results are posted to the main looper, so every listener method except onStart runs on
        // the UI thread.
        mUITransHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 解析服务器返回结果
     * @param responseJSON
     */
    private void handleResponse(Object responseJSON) {
        // An empty or blank body reports -1 and returns before the try, so onFinish is called
        // here too.
        if (responseJSON == null || responseJSON.toString().trim().equals("")) {
            mListener.onFailure(new OkHttpException(-1, "请求结果为空"));
            mListener.onFinish();
            return;
        }
        try {
            JSONObject result = new JSONObject(responseJSON.toString());
            // Missing "status" or "msg" gives -2. Parse errors, including a non-boolean status,
            // end as -3. A false status reports -1 with the server's msg.
            if (!result.has("status") || !result.has("msg")) {
                mListener.onFailure(new OkHttpException(-2, "返回数据格式不合法"));
            } else {
                if (result.getBoolean("status")) {
                    mListener.onSuccess(result);
                } else {
                    mListener.onFailure(new OkHttpException(-1, result.get("msg")));
                }
            }
        } catch (Exception e) {
            mListener.onFailure(new OkHttpException(-3, e.getMessage()));
        } finally {
            // onFinish follows every outcome reached inside the try.
            mListener.onFinish();
        }
    }

    /**
     * 请求失败
     * @param call
     * @param e
     */
    @Override
    public void onFailure(Call call, IOException e) {
        mUITransHandler.post(new Runnable() {
            @Override
            public void run() {
                // 网络请求失败
                mListener.onFailure(new OkHttpException(-1, e.getMessage()));
                mListener.onFinish();
            }
        });
    }

    /**
     * 请求响应
     * @param call
     * @param response
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        /* 服务器获取数据 */
        final String result = response.body().string();
        // The result is read on the calling thread, so only the String is handed to the main
        // thread.
        mUITransHandler.post(new Runnable() {
            @Override
            public void run() {
                // 返回响应数据
                handleResponse(result);
            }
        });
    }

    /**
     * Nothing in this class calls this. The caller must invoke it to deliver onStart.
     */
    public void onStart() {
        mListener.onStart();
    }
}
