/*
 * Turns an HTTP response body into the declared type in two passes over the same text. The first
 * pass is a loose parse as BaseResponse to check the envelope code; the second is the typed
 * adapter read. A failing code raises ServerException, carrying the code, the message and the
 * request URL from the shared thread-local, before any typed parsing happens.
 */
package com.android.lib_http.converter;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.exception.ServerException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import okhttp3.ResponseBody;
import okhttp3.MediaType;

import retrofit2.Converter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

final class HttpGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private final Gson gson;
    private final TypeAdapter<T> adapter;
    private final ThreadLocal<String> requestUrl;

    HttpGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter, ThreadLocal<String> url) {
        this.gson = gson;
        this.adapter = adapter;
        this.requestUrl = url;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body stream is consumed by this read, so the text is kept as a string and reused for
        // both passes.
        String response = value.string();
        try {
            // Text that Gson cannot parse into this envelope skips the code check and goes
            // straight to the typed adapter below.
            BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
            // For example, {"code":50000,"message":"m"} fails isSuccess and throws here, while
            // code 0 or a null parse result passes through.
            if (baseResponse != null && !baseResponse.isSuccess()) {
                throw new ServerException(baseResponse.code, baseResponse.message, requestUrl.get());
            }
        } catch (JsonSyntaxException e) {

        }

        MediaType contentType = value.contentType();
        // Uses the charset from Content-Type when present, otherwise StandardCharsets.UTF_8.
        Charset charset = contentType != null ? contentType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
        // The string is turned back into bytes with the same charset, so the reader decodes it to
        // the same text.
        ByteArrayInputStream bis = new ByteArrayInputStream(response.getBytes(charset));
        InputStreamReader isr = new InputStreamReader(bis, charset);
        JsonReader jsonReader = gson.newJsonReader(isr);
        try {
            return adapter.read(jsonReader);
        } finally {
            // The body is closed whether the adapter read succeeds or throws.
            value.close();
        }
    }
}
