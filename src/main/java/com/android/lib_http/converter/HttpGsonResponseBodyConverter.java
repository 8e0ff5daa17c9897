package com.android.lib_http.converter;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.exception.ServerException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import g.d0;
import g.g0.c_2;
import g.v;

import j.e_2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

final class HttpGsonResponseBodyConverter<T> implements e_2<d0, T> {

    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private String requestUrl;

    HttpGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, String url) {
        this.gson = gson;
        this.adapter = adapter;
        this.requestUrl = url;
    }

    @Override
    public T convert(d0 value) throws IOException {
        // The whole body is read into a string, so it can be parsed twice: once as the
        // BaseResponse envelope, then by the target adapter.
        String response = value.e();
        try {
            BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
            if (!baseResponse.isSuccess()) {
                // A non-success code ends the conversion before the adapter runs, carrying the
                // code, the message and the recorded URL.
                throw new ServerException(baseResponse.code, baseResponse.message, requestUrl);
            }
        } catch (JsonSyntaxException e) {

        }

        v contentType = value.c();
        // Uses the charset from Content-Type when present, otherwise c_2.i.
        Charset charset = contentType != null ? contentType.a(c_2.i) : c_2.i;
        ByteArrayInputStream bis = new ByteArrayInputStream(response.getBytes());
        InputStreamReader isr = new InputStreamReader(bis, charset);
        JsonReader jsonReader = gson.newJsonReader(isr);
        try {
            return adapter.read(jsonReader);
        } finally {
            // The body is closed even if the adapter throws.
            value.close();
        }
    }
}
