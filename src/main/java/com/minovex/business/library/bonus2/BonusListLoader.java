/*
 * Runs two kinds of background load for the bonus image list and hands results to the Handler's
 * thread. loadRemote reads the cached remote bonus response for a language; loadLocal reads pages
 * of local bonus items. Each kind keeps one current task, and starting a new one cancels the
 * previous, which then delivers nothing. The number of images delivered by remote loads is passed
 * as an offset to later local loads, and it keeps growing across remote loads until
 * resetLoadedCount clears it.
 */
package com.minovex.business.library.bonus2;

import android.os.AsyncTask;
import android.os.Handler;

import com.minovex.business.library.bonus.BonusItem;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.restful.bean.BonusResponse;

import java.util.List;

public class BonusListLoader {

    private LocalBonusTask localTask;
    private CachedBonusTask cacheTask;
    private RemoteCallback listener;
    private ListCallback listListener;
    private final Handler handler;

    private int page = 0;
    private boolean reachedEnd;
    /**
     * Images delivered by remote loads so far; loadLocal reads it as the starting offset for the
     * local list.
     */
    private int loadedCount = 0;
    private boolean localLoading;
    private boolean remoteLoading;


    public BonusListLoader(Handler handler) {
        this.handler = handler;
    }

    public void setListListener(ListCallback listListener) {
        this.listListener = listListener;
    }

    public void setListener(RemoteCallback listener) {
        this.listener = listener;
    }

    public void loadRemote(String lang, GalleryLoader.ImgEntityFilter filter) {
        if (cacheTask != null) {
            cacheTask.cancel(true);
        }
        remoteLoading = true;
        cacheTask = new CachedBonusTask(lang, filter, new CachedBonusTask.CacheCallback() {
            @Override
            public void onCacheHit(BonusResponse response) {
                // Hit and miss are re-posted to the handler so the flags and listeners are always
                // touched on its thread.
                postToMain(() -> deliverRemote(response, lang));
            }

            private void deliverRemote(BonusResponse response, String lastLang) {
                // A success without data has nothing to show, so it is reported as a miss.
                if (response.getData() == null) {
                    deliverFailure(lastLang);
                    return;
                }
                remoteLoading = false;
                // Adds the filtered image count: after remote deliveries of 5 and then 3 images,
                // the next local load starts 8 items into the local list.
                loadedCount += response.getData().getImages().size();
                if (listener != null) {
                    listener.onRemoteLoaded(lastLang, response);
                }
            }

            @Override
            public void onCacheMiss() {
                postToMain(() -> deliverFailure(lang));
            }

            private void deliverFailure(String lastKey) {
                remoteLoading = false;
                if (listener != null) {
                    listener.onRemoteFailed(lastKey);
                }
            }
        });
        cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void resetLoadedCount() {
        loadedCount = 0;
    }

    public void loadLocal(int startPage, int pageSize, boolean reset, GalleryLoader.ImgEntityFilter filter) {
        if (localTask != null) {
            localTask.cancel(true);
        }
        localLoading = true;

        // The offset is read now, so a remote result arriving after this call does not shift this
        // load.
        localTask = new LocalBonusTask(startPage, loadedCount, pageSize, filter, (list, resultPage, resultReachedEnd) -> onLocalLoaded(reset, list, resultPage, resultReachedEnd));
        localTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void onLocalLoaded(boolean reset, List list, int resultPage, boolean resultReachedEnd) {
        postToMain(() -> applyLocalResult(resultPage, resultReachedEnd, list, reset));
    }

    /**
     * Runs on the handler's thread. page is the last page the task read, not the next one to ask
     * for, so a caller loading more passes getPage() + 1.
     */
    private void applyLocalResult(int resultPage, boolean resultReachedEnd, List list, boolean reset) {
        localLoading = false;
        page = resultPage;
        reachedEnd = resultReachedEnd;
        if (listListener != null) {
            listListener.onListLoaded(list, reset);
        }
    }

    public boolean isReachedEnd() {
        return reachedEnd;
    }

    public boolean getLocalLoading() {
        return localLoading;
    }

    public int getPage() {
        return page;
    }

    /**
     * Unlike the load methods, this also clears the task fields; both listeners stay set.
     */
    public void cancelAll() {
        if (localTask != null) {
            localTask.cancel(true);
            localTask = null;
        }
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        localLoading = false;
        remoteLoading = false;
    }

    private void postToMain(Runnable runnable) {
        handler.post(runnable);
    }

    public interface RemoteCallback {
        void onRemoteLoaded(String currentLang, BonusResponse response);

        /**
         * load Data failed
         */
        void onRemoteFailed(String currentLang);


    }

    public interface ListCallback {

        void onListLoaded(List<BonusItem> list, boolean reset);

    }
}
