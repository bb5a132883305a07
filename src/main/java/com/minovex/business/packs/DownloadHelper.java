/*
 * Runs ImageSaver.loadImage on an io thread and passes the result on the main thread to onLoaded,
 * which hands the bitmap to ImageSaver.saveBitmap. A failed load shows the same toast whether it
 * fails as a stream error or as a FAILED result. The single disposable field is shared by download
 * and release.
 */
package com.minovex.business.packs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.minovex.business.color.draw.replay.ImageSaver;
import com.minovex.common.util.Result;
import com.minovex.data.pack.JigsawPack;
import com.minovex.library.base.ToastUtils;
import com.tapgames.coloringtap.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Saves a finished pack's final picture to the device gallery. The picture comes from the same
 * disk copy the share button uses; only the latest request is kept, and release drops it.
 */
public class DownloadHelper {

    private final Activity activity;
    private Disposable disposable;

    public DownloadHelper(Activity activity) {
        this.activity = activity;
    }

    public void download(JigsawPack pack, View view) {
        // A missing pack or final picture returns quietly, without a toast.
        if (pack == null || pack.getFinalPic() == null) {
            return;
        }
        // Disposes the earlier load, so its result never reaches onLoaded.
        release();
        disposable = ImageSaver.loadImage(pack.getId(), pack.getFinalPic().getUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onLoaded(pack, view, result),
                        error -> ToastUtils.showToast(R.string.pbn_toast_img_save_failed));
    }

    private void onLoaded(JigsawPack pack, View view, Result<Bitmap> result) {
        if (result == Result.FAILED || result.value == null) {
            ToastUtils.showToast(R.string.pbn_toast_img_save_failed);
            return;
        }
        // The saved name is "jigsaw" plus the pack id, so pack id 12 gives jigsaw12.
        ImageSaver.saveBitmap(activity, view, result.value, "jigsaw" + pack.getId());
    }

    public void release() {
        if (disposable != null) {
            disposable.dispose();
            // Clearing the field lets release be called again safely.
            disposable = null;
        }
    }
}
