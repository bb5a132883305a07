/*
 * Settings screen: onCreate wires each row's tap to a handler and adds press feedback on its
 * label. It binds the vibrate, sounds and hidden switches to SettingsPrefs and offers logout only
 * to a signed-in user. The skin, rate, privacy, terms and feedback handlers share one
 * lastClickTime debounce, so a tap on any of them blocks the others for one or two seconds. The
 * Handler made in onCreate is lent to RateUsManager, and onDestroy clears its queue and cancels
 * the manager's pending work.
 */
package com.minovex.business.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;

import com.minovex.abtest.ABTestManager;
import com.minovex.account.listener.ColorUserManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.binding.SettingsBaseBinding;
import com.minovex.business.follow.FollowHelper;
import com.minovex.business.gdpr.GdprUtils;
import com.minovex.business.self.login.FirebaseLoginManager;
import com.minovex.business.skin.SkinHelper;
import com.minovex.business.stats.RateUsManager;
import com.minovex.common.base.BaseActivity;
import com.minovex.crash.CrashReporter;
import com.minovex.library.base.PrefUtils;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

public class SettingActivity extends BaseActivity {

    /**
     * Set in onCreate by setContentView; every view reference goes through it, so no handler can
     * run before it exists.
     */
    SettingsBaseBinding binding;
    private RateUsManager pageHelper;
    private Handler handler;
    /**
     * Shared by five handlers, so their debounce windows overlap. Skin and rate wait 2000 ms;
     * privacy, terms and feedback wait 1000 ms.
     */
    private long lastClickTime;
    /**
     * Set the first time the skin row is opened; once it is true, onResume hides the skin tips
     * dot.
     */
    private final String skinTipsKey = "SKIN_SEETTING_TIPS_CLICKED";

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting);
        // Clears the window background so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);

        // Created on the main thread, so it posts to the main looper; it is passed to
        // RateUsManager and emptied in onDestroy.
        handler = new Handler();

        binding.backButton.setOnClickListener(this::onBackClicked);
        binding.backButton.setOnTouchListener(new PressFeedbackListener(binding.backIcon));

        binding.privacyItem.setOnClickListener(this::onPrivacyClicked);
        binding.privacyItem.setOnTouchListener(new PressFeedbackListener(binding.privacyLabel));

        binding.skinItem.setOnClickListener(this::onSkinClicked);
        binding.skinItem.setOnTouchListener(new PressFeedbackListener(binding.skinLabel));

        binding.rateItem.setOnClickListener(this::onSubPageClicked);
        binding.rateItem.setOnTouchListener(new PressFeedbackListener(binding.rateLabel));

        binding.feedbackItem.setOnClickListener(this::onFeedbackClicked);
        binding.feedbackItem.setOnTouchListener(new PressFeedbackListener(binding.feedbackLabel));

        binding.qqItem.setOnClickListener(this::onQqClicked);
        binding.qqItem.setOnTouchListener(new PressFeedbackListener(binding.qqLabel));

        binding.aboutItem.setOnClickListener(this::onAboutClicked);
        binding.aboutItem.setOnTouchListener(new PressFeedbackListener(binding.aboutLabel));


        if ("gp".equals("cn")) {
            binding.aboutItem.setVisibility(View.VISIBLE);
            binding.skinItem.setVisibility(View.VISIBLE);
        }

        binding.termsItem.setOnClickListener(this::onTermsClicked);
        binding.termsItem.setOnTouchListener(new PressFeedbackListener(binding.termsLabel));

        // The QQ row stays only when the A/B config "setQQ" is non-empty. The default of "" hides
        // it. joinQqGroup reads a different key for the group itself.
        if (TextUtils.isEmpty(ABTestManager.getInstance().getString("setQQ", ""))) {
            binding.qqItem.setVisibility(View.GONE);
        }

        // The vibrate row is kept only when the vibrator from the color-package FeedbackHelper
        // (not this package's class) can vibrate. Otherwise the row is hidden and its switch is
        // never wired.
        if (new com.minovex.business.color.feedback.FeedbackHelper().initVibrator(this).canVibrate()) {
            binding.vibrateItem.setOnTouchListener(new PressFeedbackListener(binding.vibrateLabel));
            // setChecked runs before the listener is attached, so restoring the saved state
            // neither logs analytics nor rewrites the preference. A stored value of 1 means
            // checked.
            binding.vibrateSwitch.setChecked(SettingsPrefs.getVibrate() == 1);
            binding.vibrateSwitch.setOnCheckedChangeListener(SettingActivity::onVibrateChanged);
        } else {
            binding.vibrateItem.setVisibility(View.GONE);
        }
        binding.soundsItem.setOnTouchListener(new PressFeedbackListener(binding.soundsLabel));
        binding.soundsSwitch.setChecked(SettingsPrefs.getSounds() == 1);
        binding.soundsSwitch.setOnCheckedChangeListener(SettingActivity::onSoundsChanged);

        binding.hiddenItem.setOnTouchListener(new PressFeedbackListener(binding.hiddenLabel));
        binding.hiddenSwitch.setChecked(SettingsPrefs.getHidden() == 1);
        binding.hiddenSwitch.setOnCheckedChangeListener(SettingActivity::onHiddenChanged);


        // Logout is offered only when a user id exists; performLogout hides the button again after
        // signing out.
        if (ColorUserManager.getUserId() == null)
            binding.logoutButton.setVisibility(View.GONE);
        else {
            binding.logoutButton.setVisibility(View.VISIBLE);
            binding.logoutButton.setOnClickListener(this::listenUiVisibility);
        }

        String versionText = String
                .format("v%s (%d)", "2.4.2", 781);
        binding.versionText.setText(versionText);
        // Four quick taps on the version label collect debug info
        binding.versionText.setOnClickListener(new View.OnClickListener() {

            // State for this listener only, kept across taps for the life of the activity.
            long lastTapTime = 0L;
            int tapCount = 0;

            @Override
            public void onClick(View v) {
                // Example: the first tap ever (lastTapTime 0) makes the count 1. Taps 0.5 s apart
                // then raise it to 2, 3 and 4. A gap of 1000 ms or more sets it to 0, and that tap
                // is not counted. The count never exceeds 4.
                if (lastTapTime == 0 || (System.currentTimeMillis() - lastTapTime) < 1000) {
                    if (tapCount < 4) {
                        ++tapCount;
                    }
                } else {
                    tapCount = 0;
                }
                lastTapTime = System.currentTimeMillis();

                // One second after the count reaches 4, resetDebugTaps records the logcat event
                // and zeroes the count. Another quick tap before then finds the count still at 4
                // and posts a second reset.
                if (tapCount == 4) {
                    ToastUtils.showLongToast("collect debug info, close app auto when finished!");
                    new Handler(Looper.getMainLooper())
                            .postDelayed(this::resetDebugTaps, 1000);
                }

            }

            private void resetDebugTaps() {
                CrashReporter.addLogcatEvent();
                tapCount = 0;
            }
        });
        PbnAnalyze.SettingScreen.logShow();
        // Runs after all the wiring, so these four rows are always hidden.
        hideDisabledItems();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onPrivacyClicked(View view) {
        openPrivacyPolicy();
    }

    private void onSkinClicked(View view) {
        openSkin();
    }

    private void onSubPageClicked(View view) {
        openSubPage();
    }

    private void onFeedbackClicked(View view) {
        sendFeedbackEmail();
    }

    private void onQqClicked(View view) {
        joinQqGroup();
    }

    private void onAboutClicked(View view) {
        openAboutPage();
    }

    private void onTermsClicked(View view) {
        openTermsOfUse();
    }

    /**
     * Maps the switch state to "on"/"off" for analytics and to 1/0 for storage; the sounds handler
     * below does the same.
     */
    private static void onVibrateChanged(CompoundButton compoundButton, boolean isChecked) {
        PbnAnalyze.SettingScreen.clickVibration(isChecked ? "on" : "off");
        SettingsPrefs.setVibrate(isChecked ? 1 : 0);
    }

    private static void onSoundsChanged(CompoundButton compoundButton, boolean isChecked) {
        PbnAnalyze.SettingScreen.clickSounds(isChecked ? "on" : "off");
        SettingsPrefs.setSounds(isChecked ? 1 : 0);
    }

    /**
     * Logs no analytics. SettingsPrefs.setHidden notifies SettingManager only when the stored
     * value actually changes.
     */
    private static void onHiddenChanged(CompoundButton compoundButton, boolean isChecked) {
        SettingsPrefs.setHidden(isChecked ? 1 : 0);
    }

    private void listenUiVisibility(View v) {
        getColorView();
    }

    /**
     * Called on every resume, so the tips dot disappears on return from the skin screen once
     * openSkin has stored the flag.
     */
    private void isAlive() {
        if (PrefUtils.getBoolean(skinTipsKey, false))
            binding.skinTipsDot.setVisibility(View.GONE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        isAlive();
    }

    /**
     * Clears the inherited immersiveMode while the logout dialog is up. The dismiss listener
     * restores it whether the user confirms, cancels, presses back or taps outside.
     */
    private void getColorView() {
        PbnAnalyze.SettingScreen.clickLogOut();
        immersiveMode = false;
        new AlertDialog.Builder(this).setMessage(R.string.pbn_settings_logout_alert_msg)
                .setPositiveButton(R.string.pbn_common_btn_ok, this::onLogoutConfirmed)
                .setNegativeButton(R.string.pbn_common_btn_cancel, SettingActivity::dismissDialog)
                .setOnDismissListener(dialog -> onLogoutDismissed(dialog)).show();
        PbnAnalyze.LogoutDialog.logShow();
    }

    /**
     * Dismissing first also fires onLogoutDismissed, which restores immersiveMode before the
     * logout runs.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        PbnAnalyze.LogoutDialog.clickLogOut();
        dialog.dismiss();
        performLogout();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        PbnAnalyze.LogoutDialog.clickCancel();
        dialog.dismiss();
    }

    private void onLogoutDismissed(DialogInterface dialogInterface) {
        immersiveMode = true;
    }

    /**
     * Hides the button so a second logout cannot be started from this screen.
     */
    private void performLogout() {
        FirebaseLoginManager.logout();
        binding.logoutButton.setVisibility(View.GONE);
    }

    private void hideDisabledItems() {
        binding.inactiveItem.setVisibility(View.GONE);
        binding.retiredItem.setVisibility(View.GONE);
        binding.disabledItem.setVisibility(View.GONE);
        binding.unusedItem.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Uses a 2000 ms window against the shared timestamp. Example: feedback tapped at t=0 and skin
     * at t=1500 is ignored, because 1500 < 2000. The tips flag is stored before the skin is
     * applied, so the dot goes on the next resume.
     */
    private void openSkin() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 2000) {
            return;
        }
        lastClickTime = currentTimeMillis;
        if (!PrefUtils.getBoolean(skinTipsKey, false)) {
            PrefUtils.putBoolean(skinTipsKey, true);
        }
        SkinHelper.applySkinToActivity(this);
        if ("cn".equals("gp")) {
            PbnAnalyze.SettingScreen.clickSetSkin();
        }
    }


    private void openSubPage() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 2000) {
            return;
        }
        lastClickTime = currentTimeMillis;
        // Created once, on the first accepted tap, with the shared handler and the source tag
        // "setting_page", then reused for later taps.
        if (pageHelper == null) {
            pageHelper = new RateUsManager(handler, "setting_page");
        }
        PbnAnalyze.SettingScreen.clickRateUs();
        pageHelper.showDialog(this, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every queued callback and message, so nothing posted through
            // RateUsManager runs after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        // pageHelper exists only if the rate row was tapped, hence the null check.
        if (pageHelper != null) pageHelper.cancelPending();
    }

    private void openPrivacyPolicy() {
        if ("gp".equals("cn")) {
            WebViewActivity.start(this,
                    getResources().getString(R.string.pbn_gdpr_privacy_policy_url),
                    getResources().getString(R.string.pbn_gdpr_privacy_policy));
            return;
        }
        // 1000 ms window against the shared timestamp; the click is logged only after the privacy
        // page has been opened.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currentTimeMillis;
        GdprUtils.openPrivacyPage(this);
        PbnAnalyze.SettingScreen.clickPolicy();
    }

    private boolean joinQqGroup() {
        PbnAnalyze.SettingScreen.clickQqService();
        // The config key is appended to a percent-encoded QR URL inside a custom-scheme URI. An
        // empty key still builds a URI, just one that ends with "k%3D".
        String key = ABTestManager.getInstance().getString("configQQGroupKey", "");
        Intent i = new Intent();
        i.setData(Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        // With no app registered for the scheme, startActivity throws; a toast is shown and false
        // is returned. True means the launch succeeded.
        try {
            startActivity(i);
            return true;
        } catch (Exception e) {
            ToastUtils
                    .showLongToast(getResources().getString(R.string.pbn_common_btn_qq_failed));
            return false;
        }
    }

    private void sendFeedbackEmail() {
        long currentTimeMillis = System.currentTimeMillis();
        // 1000 ms window; the click is logged, then this package's FeedbackHelper opens the email
        // and absorbs any launch failure.
        if (currentTimeMillis - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currentTimeMillis;
        PbnAnalyze.SettingScreen.clickFeedback();
        FeedbackHelper.sendFeedback(this);
    }

    private void openAboutPage() {
        // Unlike the other link rows, this one has no debounce and logs no analytics here.
        FollowHelper.openFacebookPage(this, true);
    }

    private void openTermsOfUse() {
        if ("gp".equals("cn")) {
            WebViewActivity.start(this,
                    getResources().getString(R.string.pbn_common_btn_term_of_use_url),
                    getResources().getString(R.string.pbn_common_btn_term_of_use));
            return;
        }
        // Same 1000 ms shared window and log-after-open order as the privacy row.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 1000) {
            return;
        }
        lastClickTime = currentTimeMillis;
        GdprUtils.openTermsPage(this);
        PbnAnalyze.SettingScreen.clickTermsOfUse();
    }
}
