// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): runs one HTTP
// request (HttpConnectionHelper) on a background thread and hands the result to the callback on the
// main thread.
package com.yd.sdk.m233ad.utils.net;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class WebAccessThread extends Thread {
    public interface WebAccessResponse {
        void onResponse(HttpConnectionHelper.ConnectResult connectResult);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final boolean post;
    private final WebAccessResponse response;
    private Map<String, Object> params;

    public WebAccessThread(String url, boolean post, WebAccessResponse response) {
        super("WebAccessThread");
        this.url = url;
        this.post = post;
        this.response = response;
    }

    public void executeSafe() {
        executeSafe(null);
    }

    /** Starts the request; a second call on the same object does nothing. */
    public synchronized void executeSafe(Map<String, Object> params) {
        if (getState() != State.NEW) {
            return;
        }
        this.params = params;
        start();
    }

    @Override
    public void run() {
        final HttpConnectionHelper.ConnectResult result = HttpConnectionHelper.connect(url, post, params);
        if (response == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(result);
            }
        });
    }
}
