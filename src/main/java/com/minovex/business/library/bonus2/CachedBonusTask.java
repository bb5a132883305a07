/*
 * Fetches the stored remote bonus response for a key on a background thread, removes images the
 * optional filter rejects, and reports a hit or a miss on the main thread. A response is a hit
 * only when it is non-null and reports success. Filtering removes entries from the response's own
 * image list.
 */
package com.minovex.business.library.bonus2;

import android.os.AsyncTask;

import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.restful.bean.BonusResponse;

import java.util.Iterator;

class CachedBonusTask extends AsyncTask<String, Void, BonusResponse> {

    private CacheCallback callback;
    private final String key;
    private final GalleryLoader.ImgEntityFilter filter;

    CachedBonusTask(String key, GalleryLoader.ImgEntityFilter filter, CacheCallback callback) {
        this.callback = callback;
        this.key = key;
        this.filter = filter;
    }

    @Override
    protected void onCancelled() {
        // A cancelled task reports nothing: onPostExecute is not called after cancel, and clearing
        // the callback also stops deliverCached.
        callback = null;
    }

    @Override
    protected BonusResponse doInBackground(String... strings) {
        // The current time goes to the repository along with the key; the execute() arguments are
        // not used.
        BonusResponse cachedResponse = ColorImageRepo.getInstance().loadRemoteBonus(key, System.currentTimeMillis());
        if (filter != null && cachedResponse != null && cachedResponse.isSuccess()) {
            BonusResponse.ContentBody body = cachedResponse.getData();
            if (body != null) {
                Iterator<ImgEntity> iterator = body.getImages().iterator();
                while (iterator.hasNext()) {
                    ImgEntity entity = iterator.next();
                    if (!filter.matches(entity)) {
                        iterator.remove();
                    }
                }
            }
        }
        return cachedResponse;
    }

    @Override
    protected void onPostExecute(BonusResponse bonusResponse) {
        deliverCached(bonusResponse);
    }

    /**
     * A successful response with null data still counts as a hit here; the loader's deliverRemote
     * turns that case into a failure.
     */
    protected void deliverCached(BonusResponse bonusResponse) {
        if (callback != null) {
            if (bonusResponse != null && bonusResponse.isSuccess()) {
                callback.onCacheHit(bonusResponse);
            } else {
                callback.onCacheMiss();
            }
        }
    }

    interface CacheCallback {
        void onCacheMiss();

        void onCacheHit(BonusResponse cachedResponse);
    }
}
