/*
 * Shared executor for background work.
 */
package com.renlerix.mhweather.base.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadUtils {
    /**
     * 网络请求共用的线程池
     */
    public static final Executor sThreadPool = Executors.newCachedThreadPool();
}
