// Stand-in for Google Mobile Ads (AdMob) <=19 (play-services-ads, not served by any registry): the reward of a rewarded video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
