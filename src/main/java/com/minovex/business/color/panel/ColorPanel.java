package com.minovex.business.color.panel;

import android.graphics.Bitmap;
import android.view.View;

/**
 * An optional panel under the finish page, inflated from a ViewStub. The page shows it, forwards
 * its lifecycle, and hands it the finished picture with submit.
 */
public interface ColorPanel {

    /**
     * True while an earlier submit is still being handled; the page then submits nothing.
     */
    boolean isBusy();

    void show();

    void resume();

    void pause();

    /**
     * Frees what the panel holds; the page calls it from onDestroy.
     */
    void release();

    /**
     * Hands the finished picture to the panel. image may be null (colour type 1). Returns true
     * when the panel took the picture, so the page restarts its replay.
     */
    boolean submit(String picId, int colorType, int sizeType, Bitmap image);

    /**
     * The listener runs when the panel's action button is tapped.
     */
    void setOnActionClick(View.OnClickListener listener);
}
