/*
 * Contract for a host-bound rewarded-ad flow that reports integer results to a callback.
 */
package com.minovex.business.library.reward;

import android.app.Activity;

import androidx.core.util.Consumer;

public interface RewardController {
    void setHost(Activity activity);
    void reset();
    void setCallback(Consumer<Integer> callback);
    void showReward(String imgId);
}
