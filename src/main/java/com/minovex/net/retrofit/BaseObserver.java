/*
 * Base RxJava observer that keeps the subscription's Disposable and disposes it on error or
 * completion. Subclasses implement onNext and may override onErrorMessage, which receives the
 * error's message and may receive null.
 */
package com.minovex.net.retrofit;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public abstract class BaseObserver<T> implements Observer<T> {

    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onError(Throwable e) {
        onErrorMessage(e.getMessage());
        dispose();
    }

    @Override
    public void onComplete() {
        dispose();
    }

    protected void onErrorMessage(String msg) {
    }

    private void dispose() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
