/*
 * Static helpers for consent. They keep the user's choice and a shown flag in preferences, forward
 * analytics toggles to PbnAnalyze with a log line, delegate the consent-required check, and open
 * the privacy or terms page in an external viewer.
 */
package com.minovex.business.gdpr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.debug.log.Logger;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.consent.ConsentChecker;
import com.minovex.library.base.PrefUtils;

public class GdprUtils {
    public static void saveUserState(int state) {
        // The consent screen writes 1 on accept and 0 on back; getUserState reads -1 while nothing
        // has been stored.
        PrefUtils.putInt("pref_key_gdpr_user_state", state);
    }

    /**
     * @return Is user accepts the privacy policy.
     * 1 for accept, 0 for not, -1 for unknown.
     */
    public static int getUserState() {
        return PrefUtils.getInt("pref_key_gdpr_user_state", -1);
    }

    public static void markGdprShown() {
        PrefUtils.putBoolean("pref_key_gdpr_showed", true);
    }

    /**
     * 是否显示过条款界面
     */
    public static boolean isGdprShown() {
        boolean gdprShown = PrefUtils.getBoolean("pref_key_gdpr_showed", false);
        // Falls back to the "guide_showed" flag, so the screen counts as shown if either flag is
        // set.
        if (!gdprShown) {
            gdprShown = PrefUtils.getBoolean("guide_showed", false);
        }
        return gdprShown;
    }

    public static void setAnalyticsEnabled(boolean enable) {
        Logger.logWithTag("Analyze", "set enable=" + enable);
        PbnAnalyze.setAnalyticsEnabled(enable);
    }

    public static boolean isConsentRequired() {
        return ConsentChecker.isRequired();
    }

    public static void openPrivacyPage(Context context) {
        String url = "http://legal.example/privacy.html";
        GdprUtils.openUrl(context, url);
    }

    public static void openTermsPage(Context context) {
        String url = "http://legal.example/terms.html";
        GdprUtils.openUrl(context, url);
    }

    private static void openUrl(Context context, String urlStr) {
        Uri uri = Uri.parse(urlStr);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);

        // Returns quietly when no installed app handles ACTION_VIEW for the URI, since
        // startActivity would otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        context.startActivity(intent);
    }
}
