// Stand-in for the AppLovin SDK (not served by any registry): a loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {
    String getZoneId();
}
