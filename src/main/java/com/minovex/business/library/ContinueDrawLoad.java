/*
 * Thumbnail task for the controller. When the bitmap arrives on the main thread, it builds the
 * pink popup, starts the 5-second auto-hide, installs ContinueDrawAction as the click action and
 * asks the controller to show the popup. It also keeps the url that ContinueDrawRetry opens.
 */
package com.minovex.business.library;

import android.graphics.Bitmap;

import com.minovex.business.packs.UnlockPopup;
import com.tapgames.coloringtap.R;

class ContinueDrawLoad extends ContinueDrawController.ThumbnailLoadTask {

    final ContinueDrawController controller;
    final String url;

    ContinueDrawLoad(ContinueDrawController landingController, String url, String finalUrl) {
        // ThumbnailLoadTask is an inner class, so its constructor must be qualified with the
        // controller instance.
        landingController.super(url);
        controller = landingController;
        this.url = finalUrl;
    }

    @Override
    protected void showThumbnail(Bitmap bitmap) {
        super.showThumbnail(bitmap);
        controller.popup = new UnlockPopup(controller.activity);
        controller.handler.postDelayed(controller.hideRunnable, 5000);
        controller.popup.setBackgroundRes(R.drawable.bottom_tip_bg_pink);
        controller.onReady = new ContinueDrawAction(this);

        controller.previewBitmap = bitmap;
        controller.showContinueDraw(true);
    }
}
