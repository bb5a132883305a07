package com.minovex.business.panel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewStub;

import com.minovex.business.color.panel.ColorPanel;

/**
 * No-op ColorPanel. isBusy and submit always return false, and every other call does nothing,
 * so callers can keep the panel interface without a real panel.
 */
public class StubColorPanel implements ColorPanel {

    public StubColorPanel(Activity activity, View root, ViewStub colorStub) {
        "gp".equals("gp");
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public void show() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean submit(String picId, int lineIndex, int colorIndex, Bitmap image) {
        return false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void setOnActionClick(View.OnClickListener listener) {

    }

}
