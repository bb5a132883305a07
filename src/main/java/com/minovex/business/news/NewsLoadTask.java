/*
 * Runs the repository's synchronous news load on a background thread and hands the entry list and
 * its source string to a listener on the main thread. The category given at construction is what
 * gets loaded, and the execute arguments are ignored.
 */
package com.minovex.business.news;

import android.os.AsyncTask;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.minovex.data.repository.ColorImageRepo;

import java.util.List;

public class NewsLoadTask extends AsyncTask<String, Void, Pair<List<NewsBean>, String>> {
    private OnResultListener listener;
    private String category;

    public NewsLoadTask(String category, OnResultListener listener) {
        this.listener = listener;
        this.category = category;
    }

    @WorkerThread
    @Nullable
    @Override
    protected Pair<List<NewsBean>, String> doInBackground(String... strings) {
        return loadInBackground(strings);
    }

    protected Pair<List<NewsBean>, String> loadInBackground(String... strings) {
        // With no listener there is nobody to deliver to, so the repository load is skipped.
        if (listener == null) {
            return null;
        }

        return ColorImageRepo.getInstance().loadNewsSync(category);
    }

    @UiThread
    @Override
    protected void onPostExecute(Pair<List<NewsBean>, String> result) {
        deliverResult(result);
    }

    protected void deliverResult(Pair<List<NewsBean>, String> result) {
        if (listener != null) {
            // A null pair becomes two nulls, so the listener sees a failure as a null list.
            if (result == null) {
                listener.onPostExecute(null, null);
            } else {
                listener.onPostExecute(result.first, result.second);
            }
        }
    }

    public interface OnResultListener {
        /**
         * The second value is the pair's second element, passed through unchanged; the fragment
         * treats it as the source.
         */
        void onPostExecute(List<NewsBean> result, String md5);
    }
}
