/*
 * RewardAdManager subclass whose static showAd does nothing and whose resolveAdUnit always returns
 * null.
 */
package com.minovex.business.ads;

import android.app.Activity;
import android.content.Context;

public class AdPlaceholder extends RewardAdManager {


	public AdPlaceholder(String key) {
		super(key);
	}

	public static void showAd(Object source, int resourceType, Activity activity) {
	}

	public static String resolveAdUnit(Context context) {
		return null;
	}
}
