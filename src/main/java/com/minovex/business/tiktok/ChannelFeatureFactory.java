/*
 * Picks the ChannelFeature implementation. A true argument goes to
 * UnsupportedChannelFeature.createFeature, which always throws a RuntimeException, so only false
 * returns an object. That object is a disabled feature: it reports no support, opens nothing, and
 * its observeSupport emits false.
 */
package com.minovex.business.tiktok;

import android.app.Activity;
import android.content.Context;

import io.reactivex.Observable;

public final class ChannelFeatureFactory {

    /**
     * @param isTikTok 是否支持 tiktok feature
     */
    public static ChannelFeature create(boolean isTikTok) {
        if (isTikTok) {
            return UnsupportedChannelFeature.createFeature();
        } else {
            return new DisabledChannelFeature();
        }
    }

    /**
     * Stateless, so release has nothing to free.
     */
    private static class DisabledChannelFeature implements ChannelFeature {

        private static Boolean fetchDisabled() throws Exception{
            return false;
        }

        @Override
        public boolean isSupported(Context context, int tag) {
            return false;
        }

        @Override
        public void release() {

        }

        @Override
        public void launch(Activity activity, int from) {
            // Nothing to open: the feature is not available.
        }

        @Override
        public Observable<Boolean> observeSupport() {
            // fromCallable runs fetchDisabled on each subscription and emits a single false.
            return Observable.fromCallable(DisabledChannelFeature::fetchDisabled);
        }
    }

}
