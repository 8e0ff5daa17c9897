/*
 * Retrofit converter factory that serializes request bodies and parses response bodies with one
 * Gson instance, paired with an OkHttp interceptor. The interceptor stores the host plus path of
 * each outgoing request in a thread-local. Every response converter created here holds that same
 * thread-local, so a failure can be reported with the URL of the request being converted.
 */
package com.android.lib_http.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URL;

public final class HttpGsonConverterFactory extends Converter.Factory {
    private CustomIntercepter customIntercepter = new CustomIntercepter();
    /**
     * Written by CustomIntercepter on the thread that runs each request, and read there by the
     * response converter when it converts that request's answer.
     */
    private final ThreadLocal<String> url = new ThreadLocal<>();

    public CustomIntercepter getCustomIntercepter() {
        return customIntercepter;
    }

    /**
     * Inner rather than static, so it writes the enclosing factory's url field.
     */
    public class CustomIntercepter implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            URL reqUrl = new URL(request.url().toString());
            url.set(reqUrl.getHost() + reqUrl.getPath());
            return chain.proceed(request);
        }
    }

    private final Gson gson;

    public static HttpGsonConverterFactory create() {
        return create(new Gson());
    }

    public static HttpGsonConverterFactory create(Gson gson) {
        if (gson == null) {
            // A null Gson is rejected when the factory is made, so every converter built here has
            // a Gson to use.
            throw new NullPointerException("gson == null");
        }
        return new HttpGsonConverterFactory(gson);
    }

    private HttpGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Each call looks up the Gson adapter for the exact declared type, so generic body types
        // keep their type arguments.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new HttpGsonRequestBodyConverter(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // The converter reads the url of the request it converts, not the one current when it is created.
        return new HttpGsonResponseBodyConverter(gson, adapter, url);
    }


}
