/*
 * Follow-up run after the popup's dismiss animation; it opens the drawing for the url that the
 * load task kept.
 */
package com.minovex.business.library;

class ContinueDrawRetry implements Runnable {

    final ContinueDrawAction action;

    ContinueDrawRetry(ContinueDrawAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.load.controller.openDrawing(action.load.url);
    }
}
