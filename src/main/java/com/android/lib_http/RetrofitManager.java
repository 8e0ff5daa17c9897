/*
 * Builds one process-wide OkHttp client and one Retrofit instance on the first getInstance call,
 * and creates service proxies from that Retrofit. Both share a single HttpGsonConverterFactory.
 * This matters because the factory's interceptor, added to the client, records each request's host
 * and path in a thread-local, and the same factory's response converter later reads it when
 * reporting failed codes. The base URL is fixed at construction from Host.api().
 */
package com.android.lib_http;

import com.android.lib_http.converter.HttpGsonConverterFactory;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

public class RetrofitManager {
    private static final int DEFAULT_TIME_OUT = 20;
    private static final int DEFAULT_READ_TIME_OUT = 20;

    private OkHttpClient mOkHttp;
    private HttpLoggingInterceptor mHttpLoggingInterceptor;
    private Retrofit mRetrofit;

    private RetrofitManager() {
        HttpGsonConverterFactory factory = HttpGsonConverterFactory.create();
        // The client must exist before initRetrofit runs, because that method passes mOkHttp to
        // the Retrofit builder.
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
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        // Logging runs before the URL-recording interceptor; the instance is kept so callers can
        // reach it through getHttpLoggingInterceptor.
        builder.addInterceptor(mHttpLoggingInterceptor = new HttpLoggingInterceptor());
        builder.addInterceptor(factory.getCustomIntercepter());
        // Connect, read and write each time out after 20 seconds.
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        builder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
        mOkHttp = builder.build();
    }

    private void initRetrofit(HttpGsonConverterFactory factory) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(mOkHttp);
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.addConverterFactory(factory);
        builder.baseUrl(Host.api());
        mRetrofit = builder.build();
    }

    public <T> T create(Class<T> clazz) {
        return mRetrofit.create(clazz);
    }

    public HttpLoggingInterceptor getHttpLoggingInterceptor() {
        return mHttpLoggingInterceptor;
    }

    public OkHttpClient getOkHttp() {
        return mOkHttp;
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }
}
