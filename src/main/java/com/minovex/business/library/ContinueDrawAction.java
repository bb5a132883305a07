/*
 * Runs when the continue-draw popup is clicked. It logs the click, stops the pending auto-hide,
 * then dismisses the popup once and opens the drawing after the dismiss animation.
 */
package com.minovex.business.library;

import com.minovex.analyze.PbnAnalyze;

class ContinueDrawAction implements Runnable {

    final ContinueDrawLoad load;

    ContinueDrawAction(ContinueDrawLoad load) {
        this.load = load;
    }

    @Override
    public void run() {
        PbnAnalyze.UnfinishedPicScreen.logClickWin();
        load.controller.handler.removeCallbacks(load.controller.hideRunnable);
        load.controller.showPopupOnce(new ContinueDrawRetry(this));
    }
}
