/*
 * Loads one ImgEntity by id on a background thread, trying ColorWorkStore's cache first and the
 * database's image DAO second. The result, which may be null, goes back on the main thread to a
 * LoadCallback. The task holds that callback only weakly.
 */
package com.minovex.business.self;

import android.os.AsyncTask;

import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.ColorImageRepo;

import java.lang.ref.WeakReference;

public class ImgEntityLoadTask extends AsyncTask<String, Void, ImgEntity> {

    private WeakReference<LoadCallback> callbackRef;

    public ImgEntityLoadTask(LoadCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }
    @Override
    protected ImgEntity doInBackground(String... strings) {
        // If the callback has already been collected, the task skips both lookups and returns
        // null.
        if (callbackRef.get() == null) {
            return null;
        }

        String id = strings[0];
        // A cache hit returns at once; the DAO is queried only when the store returns null.
        ImgEntity entity = ColorWorkStore.loadImgEntity(id);
        if (entity != null) {
            return entity;
        }

        entity = ColorImageRepo.getInstance().getDatabase().getImgDao().getById(id);
        return entity;
    }

    @Override
    protected void onPostExecute(ImgEntity entity) {
        // AsyncTask does not call this for a cancelled task, so a cancelled load never reaches the
        // callback.
        notifyCallback(entity);
    }

    protected void notifyCallback(ImgEntity entity) {
        LoadCallback callback = callbackRef.get();
        // A null result is still delivered; the callback is skipped only when it is no longer
        // reachable.
        if (callback != null) {
            callback.onPostExecute(entity);
        }
    }

    public interface LoadCallback {
        void onPostExecute(ImgEntity entity);
    }

}
