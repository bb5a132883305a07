/*
 * Callbacks a RateUsDialog sends after dismissing itself, one for each user action.
 */
package com.minovex.business.stats;

public interface RateUsListener {
    /**
     * User clicks close button
     */
    void onCloseClick();

    void onRateUs(int rateStars);

    void onBackPress();

    void onNotNow();
}
