/*
 * Loads a pack's final picture on an IO thread and shares it from the activity on the main thread,
 * showing a toast if loading fails. Only one load is kept: share disposes the previous one, and
 * dispose lets the owner cancel it.
 */
package com.minovex.business.packs;

import android.graphics.Bitmap;
import android.view.View;

import com.minovex.business.color.draw.replay.ImageSaver;
import com.minovex.common.util.Result;
import com.minovex.data.pack.JigsawPack;
import com.minovex.library.base.ToastUtils;
import com.tapgames.coloringtap.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

class ShareHelper {
	final JigsawActivity activity;
	private Disposable disposable;

	ShareHelper(JigsawActivity activity) {
		this.activity = activity;
	}

	void dispose() {
		if (disposable != null) {
			disposable.dispose();
		}
	}

	void share(JigsawPack pack, View view) {
		// A null pack is ignored and leaves any earlier load running.
		if (pack == null) {
			return;
		}
		if (disposable != null) {
			disposable.dispose();
		}
		ImageSaver.loadImage(pack.getId(), pack.getFinalPic().getUrl())
				.subscribeOn(Schedulers.io())
        		.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Result<Bitmap>>() {
			@Override
			public void onSubscribe(Disposable d) {
				disposable = d;
			}

			@Override
			public void onNext(Result<Bitmap> result) {
				// FAILED is compared by identity; any other result carries the bitmap in value,
				// shared under the tag "jigsaw" plus the pack id.
				if (result != Result.FAILED) {
					ImageSaver.shareBitmap(activity, view, result.value, pack.getId(), "jigsaw" + pack.getId());
				} else {
					ToastUtils.showToast(R.string.pbn_toast_share_failed);
				}
			}

			@Override
			public void onError(Throwable e) {
				ToastUtils.showToast(R.string.pbn_toast_share_failed);
			}

			@Override
			public void onComplete() {

			}
		});
	}
}
