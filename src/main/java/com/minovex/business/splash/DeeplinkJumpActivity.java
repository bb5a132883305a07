/*
 * Receives parsed deeplink data, shows at most one full-screen ad, and then opens the main screen
 * with that data, either when the ad closes or right away. start packs the DeeplinkData as a
 * parcelable extra. onCreate reads it back, finishes at once if it is absent, and finishes itself
 * after routing in every case. When an ad is shown, a DeeplinkAction held by the ad later opens
 * MainActivity from whichever activity is on top, because this activity finishes right after
 * showing the ad.
 */
package com.minovex.business.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.minovex.App;
import com.minovex.business.ads.BaseAdHandler;
import com.minovex.business.ads.InterstitialAd;
import com.minovex.business.main.MainActivity;
import com.minovex.data.deeplink.DeeplinkData;

public class DeeplinkJumpActivity extends AppCompatActivity {

    public static void start(Context context, DeeplinkData data) {
        Intent intent = new Intent(context, DeeplinkJumpActivity.class);
        // The key must match the one read back in onCreate.
        intent.putExtra("deeplinkData", data);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        DeeplinkData data = null;
        if (intent != null) {
            data = intent.getParcelableExtra("deeplinkData");

        }
        // A launch without the extra has nowhere to route, so the screen just closes.
        if (data == null) {
            finish();
            return;
        }

        boolean skipMain = false;
        // At most one ad is shown: the interstitial when ready, else the rewarded one.
        if (isAdReady("inter01")) {
            showAd("inter01", data);
            skipMain = true;

        } else if (isAdReady("reward01")) {
            showAd("reward01", data);
            skipMain = true;
        }

        if (!skipMain) {
            openMain(data);
        }
        // Reached after both the ad and the direct path, so this screen never stays in the back
        // stack.
        finish();
    }


    private boolean isAdReady(String adUnitId) {
        return BaseAdHandler.isReady(adUnitId);
    }

    private void showAd(String adUnitId, DeeplinkData deeplinkData) {
        InterstitialAd ad = new InterstitialAd(adUnitId);
        ad.closeCallback = new DeeplinkAction(deeplinkData);
        ad.attachNotify();
        // the ad's close opens the main screen; an ad that cannot show leaves that to this screen
        if (!ad.showAd(this)) {
            ad.detachNotify();
            openMain(deeplinkData);
        }
    }

    private void openMain(DeeplinkData deeplinkData) {
        // Passes false as MainActivity.start's boolean; SplashActivity passes true only for
        // notification launches.
        MainActivity.start(this, false, deeplinkData);
    }

    private static class DeeplinkAction implements BaseAdHandler.ActionCallback {

        final DeeplinkData data;

        @Override
        public void action(Object param) {
            // param is cast to String, so the ad must pass a String or null; jumpToMain routes
            // using the stored data only.
            jumpToMain((String) param);
        }

        DeeplinkAction(DeeplinkData data) {
            this.data = data;
        }

        public void jumpToMain(String placementId) {

            // The top activity from the app's lifecycle callbacks is used because this activity
            // has already finished; if none is tracked, nothing opens.
            Activity at = App.getInstance().getLifecycleCallbacks().getTopActivity();
            if (at != null) {
                MainActivity.start(at, false, data);
            }
        }
    }
}
