/*
 * Sends one HTTP request off the main thread and ignores the response. doInBackground passes its
 * URL strings to a, which opens the first one through the Firebase Performance wrapper.
 */
package com.ironsource.sdk.g;

import android.os.AsyncTask;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.HttpURLConnection;
import java.net.URL;

public class b_2 extends AsyncTask<String, Void, Integer> {
    @Override
    protected Integer doInBackground(String... params) {
        return a(params);
    }

    // Opens the URL once; the result is 1 whether or not the request succeeded.
    protected Integer a(String... params) {
        HttpURLConnection urlc = null;

        try {
            // Only params[0] is used. An empty params array throws here and ends in the catch
            // below.
            URL url = new URL(params[0]);
            urlc = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlc.setConnectTimeout(3000);
            // Calling getInputStream is what sends the request; the stream is never read.
            urlc.getInputStream();
            return 1;

        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        } finally {
            // urlc is still null when URL parsing or openConnection throws, which is why the check
            // is needed.
            if (urlc != null) {
                urlc.disconnect();
            }
        }
    }
}
