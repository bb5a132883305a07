/*
 * Runs a callback on the Android main thread by emitting a single item through RxJava and
 * observing it on AndroidSchedulers.mainThread().
 */
package com.minovex.adsdk.adsdk_lib.impl.thread;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class MainThreadRunner {
    // Invokes the callback on the Android main thread
    static public void runOnMainThread(final HandlerCallback callback) {
        // The empty string only triggers delivery; handle ignores its value and calls onHandler
        // once. The Disposable is not kept, so a call cannot be cancelled once made.
        Observable.just("").observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String value) {
                handle(value);
            }

            public void handle(String value) {
                callback.onHandler();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        });
    }

    public interface HandlerCallback {
        void onHandler();
    }
}
