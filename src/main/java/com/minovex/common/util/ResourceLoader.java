/*
 * Checks in the background whether a picture identified by id can be shown and reports the answer
 * on the main thread. Each load cancels and replaces the previous check, so only the latest
 * request normally reaches its callback. cancel stops the current check and makes every later load
 * return at once.
 */
package com.minovex.common.util;

import android.os.AsyncTask;

import com.minovex.App;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.data.local.LocalDataSourceImpl;
import com.minovex.library.base.NetworkUtils;

import java.io.File;

public class ResourceLoader {

    private CheckTask loadTask;
    private boolean cancelled = false;

    public void load(String imgId, LoadCallback callback) {

        // The cancelled flag is never reset, so a loader cannot be reused after cancel.
        if (cancelled) return;

        // Cancelling the old task skips its onPostExecute, so its callback is not run.
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new CheckTask(imgId, callback);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        cancelled = true;
        if (loadTask != null) loadTask.cancel(true);
        loadTask = null;
    }

    private static class CheckTask extends AsyncTask<Void,Void,Boolean> {

        private final String paintId;
        private final LoadCallback callback;

        CheckTask(String id, LoadCallback callback) {
            this.paintId = id;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return isAvailable();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            notifyResult(aBoolean);
        }

        protected Boolean isAvailable() {
            // Short-circuits in order: local database, then cached files, then network. Example:
            // with no database entry, all three files present and no connection, hasFiles returns
            // true and the network is never queried.
            return isInDatabase(paintId) || hasFiles(paintId) || hasStorageAccess();
        }

        protected void notifyResult(Boolean result) {
            if (callback == null) return;
            callback.onResult(result);
        }

        private static boolean isInDatabase(String id) {
            return LocalDataSourceImpl.getInstance().contains(id);
        }

        private static boolean hasFiles(String id) {
            File impFile = ColorCachePaths.resolveImgBeanFile(id);
            File regionFile = ColorCachePaths.resolveRegionFile(id);
            File originFile = ColorCachePaths.resolveOriginFile(id);
            // All three cache files must exist; if any one is missing, the result is false.
            return impFile.exists() && regionFile.exists() && originFile.exists();
        }

        private static boolean hasStorageAccess() {
            // Returns whether the network is available.
            return NetworkUtils.isNetworkAvailable(App.getInstance());
        }
    }

    public interface LoadCallback {
        void onResult(boolean available);
    }
}
