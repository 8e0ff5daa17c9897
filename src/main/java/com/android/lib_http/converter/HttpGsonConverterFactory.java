package com.android.lib_http.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import g.a0;
import g.b0;
import g.c0;
import g.d0;
import g.u;

import j.e_2;
import j.n;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.URL;

public final class HttpGsonConverterFactory extends e_2.a_2 {
    private CustomIntercepter customIntercepter = new CustomIntercepter();
    /**
     * Written by CustomIntercepter on every request and passed to each response converter when it
     * is built.
     */
    private String url;

    public CustomIntercepter getCustomIntercepter() {
        return customIntercepter;
    }

    public class CustomIntercepter implements u {
        @Override
        public c0 intercept(u.a_2 chain) throws IOException {
            a0 request = chain.e();
            URL reqUrl = new URL(request.g().toString());
            url = reqUrl.getHost() + reqUrl.getPath();
            return chain.a(request);
        }
    }

    private final Gson gson;

    public static HttpGsonConverterFactory create() {
        return create(new Gson());
    }

    /**
     * A null Gson is rejected here rather than failing on the first conversion.
     */
    public static HttpGsonConverterFactory create(Gson gson) {
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new HttpGsonConverterFactory(gson);
    }

    private HttpGsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public e_2<?, b0> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, n retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new HttpGsonRequestBodyConverter(gson, adapter);
    }

    @Override
    public e_2<d0, ?> responseBodyConverter(Type type, Annotation[] annotations, n retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        // The converter receives the url value as it stands when the converter is created.
        return new HttpGsonResponseBodyConverter(gson, adapter, url);
    }


}
