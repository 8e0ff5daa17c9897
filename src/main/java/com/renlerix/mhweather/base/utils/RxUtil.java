package com.renlerix.mhweather.base.utils;

import c.a.g_2;
import c.a.j_2;
import c.a.k;
import c.a.m;
import c.a.u.a_2;

public class RxUtil {

    public static m io() {
        // Every call passes the same shared ThreadUtils.sThreadPool.
        return a_2.a(ThreadUtils.sThreadPool);
    }

    public static <T> k<T, T> schedulerHelper() {
        return new k<T, T>() {
            @Override
            public j_2<T> apply(g_2<T> upstream) {
                // A new stateless anonymous instance is returned on each schedulerHelper call.
                return upstream.b(io()).a(c.a.o.b.a_2.a());
            }
        };
    }

}
