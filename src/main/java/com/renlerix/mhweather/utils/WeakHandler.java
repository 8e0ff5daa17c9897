/*
 * Runs messages on the main looper and passes each one to an IHandler that is held only weakly.
 */
package com.renlerix.mhweather.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler，只弱引用持有处理者，页面销毁后不会因延时消息泄漏。
 */
public class WeakHandler extends Handler {

    public interface IHandler {
        void handleMsg(Message msg);
    }

    private final WeakReference<IHandler> mRef;

    public WeakHandler(IHandler handler) {
        super(Looper.getMainLooper());
        mRef = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = mRef.get();
        // Once the IHandler has been collected, queued messages are dropped silently instead of
        // delivered.
        if (handler != null && msg != null) {
            handler.handleMsg(msg);
        }
    }
}
