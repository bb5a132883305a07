/*
 * A Dialog that refuses to show for a finishing or destroyed activity. It sets window flags and
 * hides system UI around showing, then plays a bouncing scale-in on the window's decor view.
 */
package com.minovex.ui.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;

import com.minovex.common.util.UiUtils;

public class BaseScaleDialog extends Dialog {

    private boolean enabled = true;

    public BaseScaleDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

    }

    @Override
    public void show() {

        Context context = getContext();
        if(context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing or destroyed activity has no usable window for the dialog, so show
            // returns without doing anything.
            if(activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        setWindowStyle(false, getWindow());
        super.show();
        applyDecorStyle();
        setWindowStyle(true, getWindow());

        Window w = getWindow();
        playEnterAnimation(w);
    }






    public void playEnterAnimation(Window w) {

        if (w == null){
            return;
        }

        View view = w.getDecorView();
        if (view == null){
            return;
        }


        // Both chains go into one set, and their first steps have no predecessor, so X and Y scale
        // together. setDuration gives each child 167 ms, so each chain runs 0.6 to 1.1 to 0.95 to
        // 1 in three steps, about 501 ms in all.
        AnimatorSet scaleSet = new AnimatorSet();

        ObjectAnimator sx1 = ObjectAnimator.ofFloat(view,"scaleX",0.6f,1.1f);
        ObjectAnimator sx2 = ObjectAnimator.ofFloat(view,"scaleX",1.1f,0.95f);
        ObjectAnimator sx3 = ObjectAnimator.ofFloat(view,"scaleX",0.95f,1f);
        scaleSet.playSequentially(sx1,sx2,sx3);


        ObjectAnimator sy1 = ObjectAnimator.ofFloat(view,"scaleY",0.6f,1.1f);
        ObjectAnimator sy2 = ObjectAnimator.ofFloat(view,"scaleY",1.1f,0.95f);
        ObjectAnimator sy3 = ObjectAnimator.ofFloat(view,"scaleY",0.95f,1f);
        scaleSet.playSequentially(sy1,sy2,sy3);
        scaleSet.setDuration(167);
        scaleSet.start();


    }


    /**
     * Called only after super.show, when the window and its decor view are in place.
     */
    protected void applyDecorStyle() {
        if(this.enabled) {
           UiUtils.hideSystemUi(getWindow().getDecorView());
        }
    }

    public void setWindowStyle(boolean operate, Window window) {
        if(window == null) {
            return;
        }

        if(this.enabled) {
           UiUtils.setWindowFlag(operate, window);
        }
    }

}
