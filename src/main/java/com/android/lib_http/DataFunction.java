package com.android.lib_http;

import c.a.g_2;
import c.a.h_2;
import c.a.i_2;
import c.a.r.d_2;

import com.android.lib_http.exception.ApiException;

/**
 * Emits result.result when isSuccess() holds, otherwise fails with an ApiException carrying the
 * response code and message.
 */
public class DataFunction<T> implements d_2<BaseResponse<T>, g_2<T>> {
    @Override
    public g_2<T> apply(final BaseResponse<T> result) {
        return g_2.a(new i_2<T>() {
            @Override
            public void subscribe(h_2<T> emitter) throws Exception {
                if (result.isSuccess()) {
                    emitter.onNext(result.result);
                } else {
                    emitter.onError(new ApiException(result.code, result.message));
                }
            }
        });
    }
}
