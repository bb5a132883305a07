// Stand-in for the AppLovin SDK (not served by any registry): click callback.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
