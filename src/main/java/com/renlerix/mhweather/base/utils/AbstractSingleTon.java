/*
 * Lazy holder that creates its object once, on the first getInstance call, using double-checked
 * locking.
 */
package com.renlerix.mhweather.base.utils;

import android.os.Bundle;

/**
 * 懒加载单例持有者：第一次 getInstance 时由 newObj 创建对象
 */
public abstract class AbstractSingleTon<T> {
    /**
     * volatile makes a fully built instance visible to threads that skip the lock.
     */
    private volatile T instance;

    protected abstract T newObj(Bundle param);

    public T getInstance() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    // newObj always receives null here.
                    instance = newObj(null);
                }
            }
        }
        return instance;
    }
}
