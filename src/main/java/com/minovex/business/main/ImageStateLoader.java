/*
 * Loads the saved-work state of one image on an io thread and hands it to a callback on the main
 * thread. loadState first disposes any load still running, so only the latest request's callback
 * fires. StateLoadTask builds an ImageState from the work database, ColorWorkStore's block cache,
 * network availability and the local data source. A failed load still calls the callback, with a
 * default ImageState. dispose cancels the pending load.
 */
package com.minovex.business.main;

import androidx.core.util.Consumer;

import com.minovex.App;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.data.LocalDataModel;
import com.minovex.data.local.LocalDataSourceImpl;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.library.base.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class ImageStateLoader {

    /**
     * Handle of the load in flight. It is set in onSubscribe and cleared on completion, error or
     * dispose, so at most one load is tracked at a time.
     */
    private Disposable disposable;

    public void loadState(String imageId, Consumer<ImageState> callback) {
        // Disposing the earlier subscription means a quick second call replaces the first one, and
        // the first callback never runs.
        if(disposable != null) disposable.dispose();
        Observable.fromCallable(new StateLoadTask(imageId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ImageState>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that a later loadState or dispose can cancel this load before it
                        // delivers.
                        disposable = d;
                    }

                    @Override
                    public void onNext(ImageState imageState) {
                        // observeOn guarantees this runs on the main thread, so the callback may
                        // touch views.
                        callback.accept(imageState);
                    }

                    // On failure the callback receives a default state with no saved record.
                    @Override
                    public void onError(Throwable e) {
                        disposable = null;
                        callback.accept(new ImageState());
                    }

                    @Override
                    public void onComplete() {
                        disposable = null;
                    }
                });
    }

    public void dispose() {
        if(disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Runs on the io scheduler, so every lookup it does blocks only a background thread.
     */
    private static class StateLoadTask implements Callable<ImageState> {
        final String itemId;

        StateLoadTask(String itemId) {
            this.itemId = itemId;
        }


        @Override
        public ImageState call() throws Exception {
            return buildState();
        }

        public ImageState buildState() {
            // An empty list means the image has no saved work record.
            List<MyWorkEntity> result = LocalDataModel.INSTANCE.getById(itemId);
            if(result.isEmpty()) {
                ImageState state = new ImageState();
                state.hasRecord = false;
                // Block data is checked even without a record, because the cache and the database
                // are looked up separately.
                state.hasData = ColorWorkStore.hasBlocks(itemId);
                // no network and no local copy: the image can't be opened
                if(!NetworkUtils.isNetworkAvailable(App.getInstance()) && !LocalDataSourceImpl.getInstance().contains(itemId)) {
                    state.needsNetwork = true;
                }else {
                    state.needsNetwork = false;
                }
                return state;
            }else {
                // When several rows come back, only the first one is read.
                MyWorkEntity data = result.get(0);
                ImageState state = new ImageState();
                state.hasRecord = true;
                // finished is true only when the stored status equals 2.
                state.finished = data.getStatus() == 2;
                state.updatedAt = data.getUpdateTime();
                state.hasData = ColorWorkStore.hasBlocks(itemId);
                // When a record exists, needsNetwork is always false, whatever the connectivity.
                state.needsNetwork = false;
                return state;
            }
        }
    }

    /**
     * A fresh instance, as sent on error, has every flag false and updatedAt 0. It is read as no
     * record, no data, unfinished, with no network needed.
     */
    public static class ImageState {
        public boolean finished;
        public boolean hasRecord;
        public long updatedAt;
        public boolean hasData;
        public boolean needsNetwork;
    }
}
