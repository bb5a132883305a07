// Stand-in for the MoPub SDK (not served by any registry): rewarded video set-up; it remembers the activity the videos show in.
package com.mopub.mobileads;

import android.app.Activity;

import com.minovex.stubads.PlainAds;

public class MoPubRewardedVideoManager {
    public static void init(Activity activity, Object... mediationSettings) {
        PlainAds.track(activity);
    }
}
