package com.minovex.business.tiktok;

import android.app.Activity;
import android.content.Context;

import io.reactivex.Observable;

/**
 * Channel feature switch; the only implementation here always reports the feature as unsupported.
 */
public interface ChannelFeature {

    boolean isSupported(Context context, int tag);

    void release();

    Observable<Boolean> observeSupport();

    /**
     * Opens the channel's own screen (the library banner of the channel build); from tells where
     * it was opened.
     */
    void launch(Activity activity, int from);

}
