/*
 * Prints SDK log lines to standard output unless logging is disabled, and also forwards each one
 * as an HTTP GET to a loopback endpoint when the package "com.abcd.efg" is installed. The install
 * check runs once and is cached in logState. Forwarded messages go into a shared list guarded by
 * its own lock. One background thread, started on the first forwarded message, takes them out in
 * order and sends each one, sleeping 50 ms whenever the list is empty.
 */
package com.minovex.adsdk.adsdk_lib.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.minovex.adsdk.adsdk_lib.AdListener2;
import com.minovex.adsdk.adsdk_lib.AdSdkManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AdLog {

    /**
     * Returns an empty string when the queue is empty, which the worker loop treats as "nothing to
     * send".
     */
    static String nextMessage() {
        return pollMessage();
    }

    static void sendLog(String message) {
        postToServer(message);
    }

    public static void log(String message) {
        logIfEnabled(AdListener2.getContext(), message);
    }

    /**
     * -1 means not yet checked, 1 means the package is present and 0 means it is absent; the check
     * runs only on the first logged message, so a later install or removal is not seen while this
     * class stays loaded.
     */
    static int logState = -1;

    public static void logIfEnabled(Context context, String message) {
        // This test comes before the print, so disabling logging suppresses both stdout output and
        // forwarding.
        if (AdSdkManager.getLogDisabled() == true) {
            return;
        }

        System.out.println("[ADSDK_android] " + message);
        if (logState == -1) {
            logState = isPackageInstalled(context, "com.abcd.efg") == true ? 1 : 0;
        }

        if (logState == 1) {
            enqueueLog(message);
        }
    }

    /**
     * Returns false for a null context, a null or empty name, or a name the package manager does
     * not know (NameNotFoundException).
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled;
        if (context != null && packageName != null && !"".equals(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                isInstalled = applicationInfo != null;
            } catch (PackageManager.NameNotFoundException e) {
                isInstalled = false;
            }
        } else {
            isInstalled = false;
        }
        return isInstalled;
    }

    private static void enqueueLog(String message) {
        // The worker is created on the first enqueue; this class never sets workerThread back to
        // null, so later messages reuse that one thread.
        if (workerThread == null) {
            startWorker();
        }
        queueMessage(message);
    }

    /**
     * Also serves as the lock for queueMessage and pollMessage; adding at the end and removing
     * index 0 gives first-in, first-out order.
     */
    static ArrayList<String> messageQueue = new ArrayList<>();
    static Thread workerThread = null;
    /**
     * Cleared when the worker starts; the loop ends only once this becomes true.
     */
    static boolean stopped = false;

    private static void startWorker() {
        stopped = false;
        workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!stopped) {
                    String message = nextMessage();
                    if (!TextUtils.isEmpty(message)) {
                        sendLog(message);
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        workerThread.start();
    }

    private static void queueMessage(String message) {
        synchronized (messageQueue) {
            // The same tag as the stdout print is added here, so forwarded lines match the printed
            // ones.
            messageQueue.add("[ADSDK_android] " + message);
        }
    }

    private static String pollMessage() {
        String message = "";
        synchronized (messageQueue) {
            if (messageQueue.size() > 0) {
                message = messageQueue.remove(0);
            }
        }
        return message;
    }

    private static void postToServer(String message) {
        HttpURLConnection connection = null;

        try {
            // The message is URL-encoded as UTF-8 into the str query parameter, e.g. "init fail"
            // becomes "init+fail".
            URL url = new URL("http://127.0.0.1:5000/log?str=" + URLEncoder.encode(message, "UTF-8"));
            // Wraps the connection with Firebase Performance monitoring before use.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setRequestMethod("GET");
            // The response is read to the end and then discarded; only making the request matters.
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
        } catch (Exception e) {
            // best-effort logging, failures are ignored
        } finally {
            // Runs on both success and failure, so every attempt releases its connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

}
