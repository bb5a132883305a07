/*
 * Shows the consent screen: the title text gets tappable privacy and terms links, analytics is
 * switched off, and a show event is queued through PbnAnalyze.runWhenReady. Accepting stores state
 * 1 and turns analytics on twice, at once and again inside the ready callback, where the accept
 * click is logged. It then marks the screen shown, opens the main screen with any "deeplinkData"
 * extra, and finishes. Pressing back stores state 0 and turns analytics off the same two ways
 * before the default back handling runs.
 */
package com.minovex.business.gdpr;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.main.MainActivity;
import com.tapgames.coloringtap.R;

public class GdprActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);
        getWindow().setBackgroundDrawable(null);
        TextView title = findViewById(R.id.tv_title);
        View accept = findViewById(R.id.cv_accept);
        // Each link's listener only forwards to the matching page opener in GdprUtils, and the
        // links respond to taps only because of the movement method set on the next line.
        title.setText(GdprTextFactory.buildLinkedText(this, this::onPrivacyClicked, this::onTermsClicked));
        title.setMovementMethod(LinkMovementMethod.getInstance());
        // Analytics stays off until the user accepts, so the show event below is not collected
        // before consent.
        PbnAnalyze.setAnalyticsEnabled(false);
        accept.setOnClickListener(this::onAcceptClicked);

        PbnAnalyze.runWhenReady(() -> PbnAnalyze.PolicyScreen.logShow());
    }

    private void onTermsClicked(View view) {
        openTermsOfUse();
    }

    private void onPrivacyClicked(View view) {
        openPrivacyPolicy();
    }

    private void onAcceptClicked(View view) {
        acceptPolicy();
    }

    private void openTermsOfUse() {
        GdprUtils.openTermsPage(this);
    }

    private void openPrivacyPolicy() {
        GdprUtils.openPrivacyPage(this);
    }

    private void acceptPolicy() {
        GdprUtils.saveUserState(1);
        GdprUtils.setAnalyticsEnabled(true);
        PbnAnalyze.runWhenReady(GdprActivity::enableAnalytics);
        goToMain();
    }

    private static void enableAnalytics() {
        GdprUtils.setAnalyticsEnabled(true);
        PbnAnalyze.PolicyScreen.clickAccept();
    }

    private void rejectPolicy() {
        GdprUtils.setAnalyticsEnabled(false);
        GdprUtils.saveUserState(0);
        PbnAnalyze.runWhenReady(GdprActivity::disableAnalytics);
    }

    private static void disableAnalytics() {
        GdprUtils.setAnalyticsEnabled(false);
    }

    @Override
    public void onBackPressed() {
        rejectPolicy();
        super.onBackPressed();
    }

    private void goToMain() {
        GdprUtils.markGdprShown();
        // The deep-link extra is read only when an intent exists and is passed as null otherwise;
        // finish() follows, so going back from the main screen does not return here.
        MainActivity.start(this, false, getIntent() != null
                ? getIntent().getParcelableExtra("deeplinkData") : null);
        finish();
    }
}
