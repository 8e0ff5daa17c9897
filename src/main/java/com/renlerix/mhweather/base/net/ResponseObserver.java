/*
 * RxJava observer for one-result requests. On subscribe it adds its disposable to the given
 * CompositeDisposable and calls onBefore. The first onNext calls onSuccess. onNext, onError and
 * onComplete each end in finish, which removes the disposable. Errors are converted into an
 * ApiException and passed to onFailure, which by default shows a toast through
 * ApiExceptionHandler.
 */
package com.renlerix.mhweather.base.net;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.EndConsumerHelper;

import com.android.lib_http.exception.ApiException;
import com.android.lib_http.exception.ExceptionEngine;

public abstract class ResponseObserver<VM> implements Observer<VM> {
    private Disposable disposable;
    CompositeDisposable compositeDisposable;

    public ResponseObserver(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    /**
     * CompositeDisposable.remove also disposes the removed item. After the first call the
     * composite is null, so repeated calls do nothing. When built with a null composite, finish
     * never clears the disposable.
     */
    private void finish() {
        if (compositeDisposable != null) {
            compositeDisposable.remove(disposable);
            compositeDisposable = null;
            disposable = null;
        }
    }

    @Override
    public final void onComplete() {
        finish();
    }

    @Override
    public final void onError(Throwable e) {
        ApiException exception = ExceptionEngine.handleException(e);
        onFailure(exception);
        e.printStackTrace();
        finish();
    }


    public void onFailure(ApiException e) {
        ApiExceptionHandler.handle(e);
    }

    @Override
    public final void onNext(VM vm) {
        onSuccess(vm);
        finish();
    }

    public abstract void onSuccess(VM vm);


    //只接受一次订阅，并加入 compositeDisposable 以便统一取消
    @Override
    public final void onSubscribe(Disposable d) {
        // EndConsumerHelper.validate accepts only the first subscription; a second one is disposed
        // and reported, and onBefore is skipped for it.
        if (EndConsumerHelper.validate(disposable, d, this.getClass())) {

            if (compositeDisposable != null) {
                compositeDisposable.add(d);
            }

            disposable = d;
            onBefore();
        }
    }

    public Disposable getDisposable() {
        return disposable;
    }

    public void onBefore() {
    }
}
