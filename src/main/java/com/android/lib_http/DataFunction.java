package com.android.lib_http;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import com.android.lib_http.exception.ApiException;

/**
 * Emits result.result (when present) and completes when isSuccess() holds, otherwise fails with an
 * ApiException carrying the response code and message.
 */
public class DataFunction<T> implements Function<BaseResponse<T>, Observable<T>> {
    @Override
    public Observable<T> apply(final BaseResponse<T> result) {
        return Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                if (result.isSuccess()) {
                    if (result.result != null) {
                        emitter.onNext(result.result);
                    }
                    emitter.onComplete();
                } else {
                    emitter.onError(new ApiException(result.code, result.message));
                }
            }
        });
    }
}
