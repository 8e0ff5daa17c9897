/*
 * Holds registered BroadListener objects in a lazily made singleton and calls each one with the
 * new uid whenever setVar is called.
 */
package com.renlerix.mhweather.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录状态广播：登录成功后 setVar(uid)，退出登录 setVar(0)。
 * 每个 BroadListener 都会收到 onSuccess(uid)。
 */
public class Var {

    private static Var instance;
    private final List<BroadListener> listeners = new ArrayList<>();

    private Var() {
    }

    public static Var getInstance() {
        if (instance == null) {
            instance = new Var();
        }
        return instance;
    }

    public void addBroadListener(BroadListener listener) {
        // Null is skipped, but the same listener added twice is called twice per setVar. It stays
        // until removed twice, because remove drops one entry at a time.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeBroadListener(BroadListener listener) {
        listeners.remove(listener);
    }

    public void setVar(int uid) {
        // 复制一份再遍历，回调里再注册监听也不会出错
        for (BroadListener listener : new ArrayList<>(listeners)) {
            listener.onSuccess(uid);
        }
    }
}
