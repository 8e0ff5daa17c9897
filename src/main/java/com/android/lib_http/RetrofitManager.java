package com.android.lib_http;

import com.android.lib_http.converter.HttpGsonConverterFactory;

import g.h0.a_2;
import g.x;

import j.n;
import j.q.a.h_2;

import java.util.concurrent.TimeUnit;

public class RetrofitManager {
    /**
     * Both timeouts are in seconds.
     */
    private static final int DEFAULT_TIME_OUT = 20;
    private static final int DEFAULT_READ_TIME_OUT = 20;

    private x mOkHttp;
    private a_2 mHttpLoggingInterceptor;
    private n mRetrofit;

    /**
     * The same factory is handed to the client, whose interceptor records the request URL, and to
     * the converter that reads that URL.
     */
    private RetrofitManager() {
        HttpGsonConverterFactory factory = HttpGsonConverterFactory.create();
        initOkHttp(factory);
        initRetrofit(factory);
    }

    private static class SingletonHolder {
        private static final RetrofitManager INSTANCE = new RetrofitManager();
    }

    public static RetrofitManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void initOkHttp(HttpGsonConverterFactory factory) {
        x.b_2 builder = new x.b_2();
        builder.b(true);
        // The reference is kept so getHttpLoggingInterceptor can return it.
        builder.a(mHttpLoggingInterceptor = new a_2());
        builder.a(factory.getCustomIntercepter());
        builder.a(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.c(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        builder.b(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        mOkHttp = builder.a();
    }

    private void initRetrofit(HttpGsonConverterFactory factory) {
        n.b_2 builder = new n.b_2();
        builder.a(mOkHttp);
        builder.a(h_2.a());
        builder.a(factory);
        // The base URL is fixed here, and later setCurrentEnv calls do not change it.
        builder.a(Host.api());
        mRetrofit = builder.a();
    }

    public <T> T create(Class<T> clazz) {
        return mRetrofit.a(clazz);
    }

    public a_2 getHttpLoggingInterceptor() {
        return mHttpLoggingInterceptor;
    }

    public x getOkHttp() {
        return mOkHttp;
    }

    public n getRetrofit() {
        return mRetrofit;
    }
}
