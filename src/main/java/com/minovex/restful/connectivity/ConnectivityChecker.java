/*
 * Checks internet access in two timed stages: it resolves a fixed host name, then opens an HTTP
 * connection to the resolved address. It reports a numeric code and the elapsed time. checkAsync
 * runs the check on an RxJava io thread and calls the ResultCallback there. The busy flag allows
 * only one check at a time. Each stage runs on a new thread and is awaited for at most 10 seconds.
 */
package com.minovex.restful.connectivity;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectivityChecker {

    /**
     * True while a check is in flight; compareAndSet in checkAsync makes any overlapping request
     * fail at once.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private static ConnectivityChecker instance;

    public static synchronized ConnectivityChecker getInstance() {
        if (instance == null) {
            instance = new ConnectivityChecker();
        }
        return instance;
    }

    private ConnectivityChecker() {
    }

    /**
     * Does not block. It returns false without starting anything while a check is running, and
     * true once a new check is subscribed; the result arrives only through the callback.
     */
    public boolean checkAsync(ResultCallback callback) {
        if (!busy.compareAndSet(false, true)) {
            return false;
        }

        // Taken on the calling thread, so costMs also counts the wait for an io thread.
        final long startTimeMs = System.currentTimeMillis();
        // fromCallable emits a single code and then completes, so the callback runs before busy is
        // cleared and a new check can start.
        Observable.fromCallable(new CheckTask())
                .subscribeOn(Schedulers.io())
                .doOnNext(result -> notifyResult(callback, startTimeMs, result))
                .doOnComplete(this::clearBusy)
                .subscribe();

        return true;
    }

    private static void notifyResult(ResultCallback callback, long startTimeMs, Integer result) throws Exception {
        callback.onResult(result, System.currentTimeMillis() - startTimeMs);
    }

    private void clearBusy() throws Exception {
        busy.set(false);
    }

    @WorkerThread
    private static Integer check() {
        // The lookup runs on its own thread so the wait can stop after 10 seconds; an error thrown
        // inside it surfaces as ExecutionException, giving code 2.
        FutureTask<InetAddress> getDnsTask = new FutureTask<>(ConnectivityChecker::resolveHost);
        new Thread(getDnsTask, "DnsGetter").start();

        InetAddress result;
        try {
            result = getDnsTask.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 1;
        } catch (ExecutionException e) {
            e.printStackTrace();
            return 2;
        } catch (TimeoutException e) {
            e.printStackTrace();
            return 3;
        }

        // resolveHost returns null on UnknownHostException, which maps to the same code 2 as a
        // thrown lookup error.
        if (result == null) {
            return 2;
        }

        // The second stage checks that the resolved address answers over HTTP, also capped at 10
        // seconds: false or a thrown error gives 4, and a timeout gives 5.
        FutureTask<Boolean> connTask = new FutureTask<>(() -> isReachable(result));
        new Thread(connTask, "ConnChecker").start();

        boolean conn;
        try {
            conn = connTask.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return 1;
        } catch (ExecutionException e) {
            e.printStackTrace();
            return 4;
        } catch (TimeoutException e) {
            e.printStackTrace();
            return 5;
        }

        return conn ?
                0 // success!
                : 4;
    }

    @WorkerThread
    private static boolean isReachable(InetAddress inetAddress) {
        String host = inetAddress.getHostAddress();
        URL url = null;

        try {
            // Uses the IP literal, so this request needs no second DNS lookup.
            url = new URL("http://" + host);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }

        HttpURLConnection urlConnection = null;
        int response = -1;
        try {
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.connect();
            response = urlConnection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Redirects and other codes below 400 count as reachable: 301 gives true, 404 gives false.
        if (response >= 400) {
            return false;
        }

        return true;
    }

    @Nullable
    private static InetAddress resolveHost() {
        String host = getHost();
        try {
            return InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getHost() {
        // The two literals are equal, so the first host is always returned.
        return "gp".equals("gp") ? "www.google.com" : "www.baidu.com";
    }

    /**
     * Invoked on the io thread, not the main thread; the codes are those returned by check.
     */
    public interface ResultCallback {
        /**
         * Return the check result.
         *
         * @param errorCode 0:success
         *                  1:inner error
         *                  2:dns failed
         *                  3:dns timeout
         *                  4:connectivity error
         *                  5:connectivity timeout
         * @param costMs    time spent on the check
         */
        @WorkerThread
        void onResult(int errorCode, long costMs);
    }

    private static class CheckTask implements Callable<Integer> {

        @Override
        public Integer call() throws Exception {
            return check();
        }
    }
}
