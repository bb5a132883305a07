/*
 * Checks whether the cloud session is still valid by sending one request to the repository base
 * URL on the shared HTTP client. check is throttled by two static fields: requesting blocks
 * overlap, and lastCheckTime spaces requests 10 s apart after each one finishes. checkForResult
 * skips both checks but still sets them, so a check() call made while it runs, or soon after, is
 * skipped. Results come back on the HTTP client's callback thread.
 */
package com.minovex.account.listener;

import com.debug.log.Logger;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.restful.net.RequestBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

final class UserExpireChecker {

    /**
     * Set when a request finishes, whether it succeeds or fails, so the 10 s gap runs from the end
     * of the last request, not its start.
     */
    private static long lastCheckTime;
    private static volatile boolean requesting;

    // skips when a request is running or the last one ended less than 10 s ago
    static void check() {
        Logger.debug("UserExpireChecker", "check");
        long now = System.currentTimeMillis();
        if (requesting) {
            Logger.debug("UserExpireChecker", "skip, request running");
            return;
        }
        // Example: the last request finished at 1000 ms and now is 8000 ms, so 7000 < 10000 and
        // the call is skipped. At 11000 ms it would be sent.
        if (now - lastCheckTime < 10000L) {
            Logger.debug("UserExpireChecker", "skip, too frequency");
            return;
        }
        Logger.info("UserExpireChecker", "send request");
        sendRequest();
    }

    static void checkForResult(Runnable onSuccess, Runnable onForeverFail, Runnable onAuthErrord) {
        Logger.debug("UserExpireChecker", "checkForResult");
        Logger.info("UserExpireChecker", "send request");
        requestForResult(onSuccess, onForeverFail, onAuthErrord);
    }

    private static void sendRequest() {
        requesting = true;
        Request request = RequestBuilder.buildRequest(ColorImageRepo.baseUrl);
        Call call = ColorImageRepo.getInstance().getHttpClient().newCall(request);
        // The response is closed without reading the body. Only the fact that the request finished
        // is recorded.
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("UserExpireChecker", "fail");
                lastCheckTime = System.currentTimeMillis();
                requesting = false;
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
                Logger.debug("UserExpireChecker", "resp");
                lastCheckTime = System.currentTimeMillis();
                requesting = false;
            }
        });
    }


    /**
     * Sorts the outcome into three paths. An IOException, or any status that is neither 401 nor
     * 2xx (for example 404 or 500), goes to onForeverFail. A 401 goes to onAuthErrord, and 200–299
     * goes to onSuccess.
     */
    public static void requestForResult(Runnable onSuccess, Runnable onForeverFail, Runnable onAuthErrord) {
        requesting = true;
        Request request = RequestBuilder.buildRequest(ColorImageRepo.baseUrl);
        Call call = ColorImageRepo.getInstance().getHttpClient().newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("UserExpireChecker", "fail");
                lastCheckTime = System.currentTimeMillis();
                // State is reset before the callback runs, so a callback that calls check() itself
                // is skipped by the 10 s gap rather than by the running flag.
                requesting = false;
                onForeverFail.run();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The status code stays readable after close, so the response is released before
                // branching on it.
                response.close();
                Logger.debug("UserExpireChecker", "resp");
                lastCheckTime = System.currentTimeMillis();
                requesting = false;
                if (response.code() == 401) {
                    onAuthErrord.run();
                } else if (response.isSuccessful()) {
                    onSuccess.run();
                } else {
                    onForeverFail.run();
                }
            }
        });
    }
}
