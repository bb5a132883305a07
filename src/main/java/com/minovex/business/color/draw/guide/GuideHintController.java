/*
 * Drives a two-step block highlight on the fill view for a first-time guide: first the selection
 * is cleared, then 200 ms later the target block is selected. Instances come only from create,
 * which returns null once the persisted guide-shown flag is set. Constructing an instance sets
 * that flag, so in practice only one controller is ever built. After any call to setGuideStarted
 * the controller is stopped, and scheduleHint and cancelIfIdle do nothing.
 */
package com.minovex.business.color.draw.guide;

import android.os.Handler;
import android.widget.RelativeLayout;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.ui.widget.RubikTextView;

public class GuideHintController {

    private RubikTextView hintView;
    private RelativeLayout container;
    private FillColorImageView colorView;
    private Handler handler;
    private boolean analyticsSent;
    private boolean stopped;
    /**
     * Stored by scheduleHint and read only when updateHintRunnable runs, so a later scheduleHint
     * replaces the target of a pending hint.
     */
    private Integer hintTarget;
    private int hintOffset;

    /**
     * Writes both persisted flags straight away, so create returns null from then on, also in
     * later sessions.
     */
    private GuideHintController(RelativeLayout container, FillColorImageView colorView, Handler handler) {
        this.container = container;
        this.colorView = colorView;
        this.handler = handler;
        GuideManager.markGuideShown();
        GuideManager.setNeedShowWelcome(true);
    }

    
    /**
     * Callers must handle null, which means the guide was already shown.
     */
    public static GuideHintController create(RelativeLayout container, FillColorImageView colorView, Handler handler) {
        if (GuideManager.isGuideShown()) {
            return null;
        }
        return new GuideHintController(container, colorView, handler);
    }

    
    /**
     * Any call stops the controller, whatever the argument; the first call with true also logs the
     * finish event, once.
     */
    public void setGuideStarted(boolean guideStarted) {
        if (guideStarted && !analyticsSent) {
            analyticsSent = guideStarted;
            PbnAnalyze.NewUserGuide.logFinishColoringNumber1();
        }
        if (stopped) {
            return;
        }
        stopped = true;
    }

    
    /**
     * Pending hints are removed only while not stopped; after setGuideStarted, already posted
     * runnables still run.
     */
    public void cancelIfIdle() {
        if (stopped) {
            return;
        }
        cancelPending();
    }

    
    /**
     * Posts the first step 300 ms ahead, so the highlight appears about 500 ms after this call;
     * each call posts again.
     */
    public void scheduleHint(Integer target, int offset) {
        if (stopped) {
            return;
        }
        this.hintTarget = target;
        this.hintOffset = offset;
        handler.postDelayed(showHintRunnable, 300);
    }

    /**
     * First step: clears the selected block, then posts the second step 200 ms later.
     */
    private Runnable showHintRunnable = new Runnable() {
        @Override
        public void run() {

            if (colorView == null) {
                return;
            }
            colorView.setSelectedBlock(null, 0);
            handler.postDelayed(updateHintRunnable, 200);
        }
    };

    private Runnable updateHintRunnable = new Runnable() {
        @Override
        public void run() {

            if (colorView == null) {
                return;
            }
            colorView.setSelectedBlock(hintTarget, hintOffset);
        }
    };

    /**
     * Removes both steps, so a hint cancelled between the two steps never selects its target.
     */
    public void cancelPending() {
        if (handler != null) {
            handler.removeCallbacks(showHintRunnable);
            handler.removeCallbacks(updateHintRunnable);
        }
    }

    private Runnable removeHintRunnable = new Runnable() {
        @Override
        public void run() {
            if (container == null || hintView == null) {
                return;
            }
            container.removeView(hintView);
        }
    };
}
