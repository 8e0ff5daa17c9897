/*
 * Supplies an RxJava scheduler backed by the ThreadUtils pool, and a transformer that runs
 * upstream work on that pool.
 */
package com.renlerix.mhweather.base.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtil {

    public static Scheduler io() {
        return Schedulers.from(ThreadUtils.sThreadPool);
    }

    public static <T> ObservableTransformer<T, T> schedulerHelper() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn chooses where upstream work runs, and observeOn delivers emissions
                // on the Android main thread.
                return upstream.subscribeOn(io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

}
