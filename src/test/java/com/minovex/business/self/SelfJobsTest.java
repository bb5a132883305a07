package com.minovex.business.self;

import static com.minovex.StartTest.find;
import static com.minovex.StartTest.idleUntil;
import static com.minovex.StartTest.nextStarted;
import static com.minovex.StartTest.serveAb;
import static com.minovex.StartTest.screenshot;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import androidx.appcompat.widget.SwitchCompat;
import com.minovex.business.color.draw.bitmaptask.ContinueDialog;
import com.minovex.business.achieve.AchieveActivity;
import com.minovex.business.pay.TipCounter;
import com.minovex.account.listener.ColorUserManager;
import com.minovex.business.self.login.LoginActivity;
import com.minovex.business.setting.SettingActivity;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.restful.net.RequestBuilder;
import com.minovex.data.userachieve.Achieve;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userachieve.bean.AchieveEventBean;
import com.minovex.ui.dialog.AchieveDialog;
import com.minovex.ui.dialog.AchieveHintDialog;
import com.minovex.business.setting.SettingsPrefs;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.main.MainActivity;
import com.minovex.business.main.MainPageTabItems;
import com.minovex.business.splash.SplashActivity;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.observer.ImgChangeBroadcaster;
import com.minovex.stubserver.ContentServer;
import com.minovex.ui.widget.CommonBottomBarView;
import com.tapgames.coloringtap.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The personal side of the app, reached as a user does: launch, the My Works tab, its header's
 * settings, achievements and sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfJobsTest {

    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // Keep the port an earlier test class used: ColorImageRepo reads its base URL once.
        String previous = System.getProperty(ContentServer.PROP_CONTENT_URL);
        port = ContentServer.start(ContentServer.defaultDataDir(),
                previous == null ? 0 : java.net.URI.create(previous).getPort());
        ContentServer.applySystemProperties();
    }

    @org.junit.Before
    public void serverUp() throws Exception {
        ContentServer.start(ContentServer.defaultDataDir(), port);
        ColorUserManager.updateUser(0, null);
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }



    static org.robolectric.android.controller.ActivityController<MainActivity> mainCtl;

    /** Launch → splash → main screen, then the My Works tab selected from the bottom bar. */
    static MainActivity openMyWorks() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tapgames.coloringtap");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = nextStarted(splash);
        mainCtl = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainCtl.get();
        int tab = MainPageTabItems.indexOf(MainPageTabItems.MainPageType.PagetType_MyWorks);
        main.selectTabWithState(tab, false);
        idleUntil(() -> myWorksList(main) != null && myWorksList(main).isShown(), 10000);
        return main;
    }

    static RecyclerView myWorksList(Activity main) {
        return main.findViewById(R.id.rv_mywork);
    }

    static MyWorkEntity work(String id, int state, long time) {
        MyWorkEntity e = new MyWorkEntity();
        e.setId(id);
        e.setState(state);
        e.setUpdateTime(time);
        e.setSizeType(1);
        e.setProgress(state == 2 ? 1000 : 300);
        e.setArtifact(ContentServer.getBaseUrl() + "/files/tiles_thumb.png");
        return e;
    }

    /** Work ids of the rows the list shows, in order (rows with a transition name). */
    static List<String> shownWorks(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View img = row.findViewById(R.id.ivImage);
            if (img != null && img.getTransitionName() != null) {
                ids.add(img.getTransitionName().replace("_mywork", ""));
            }
        }
        return ids;
    }

    /**
     * My Works lists the works newest first, adds a work the colouring page saves, and keeps its
     * backup inside the app's data (a backup outside it once brought back rows of another
     * install that crashed the list).
     */
    @Test
    public void myWorksListsWorksNewestFirstAndFollowsChanges() throws Exception {
        long now = System.currentTimeMillis();
        LocalDataModel.INSTANCE.deleteAll();
        LocalDataModel.INSTANCE.insert(work("w1", 1, now + 1000));
        LocalDataModel.INSTANCE.insert(work("w2", 1, now + 2000));
        File backup = com.minovex.business.color.cache.ColorCachePaths.totalFile("total");
        assertTrue(backup.getAbsolutePath(), backup.getAbsolutePath().startsWith(
                RuntimeEnvironment.getApplication().getFilesDir().getParentFile().getAbsolutePath()));
        MainActivity main = openMyWorks();
        RecyclerView list = myWorksList(main);
        assertTrue(idleUntil(() -> shownWorks(list).size() >= 2, 10000));
        screenshot(main.getWindow(), "self-1-myworks");
        assertEquals("[w2, w1]", shownWorks(list).subList(0, 2).toString());

        ImgChangeBroadcaster.sendWorkChange(main, "w3", work("w3", 1, now + 3000));
        assertTrue(idleUntil(() -> "w3".equals(shownWorks(list).get(0)), 5000));

        // a finished work taken up again leaves the finished block, so the next finished work
        // still goes below every work in progress
        ImgChangeBroadcaster.sendWorkChange(main, "w1", work("w1", 2, now + 4000));
        ImgChangeBroadcaster.sendWorkChange(main, "w1", work("w1", 1, now + 5000));
        ImgChangeBroadcaster.sendWorkChange(main, "w4", work("w4", 2, now + 6000));
        assertTrue(idleUntil(() -> shownWorks(list).size() >= 4, 5000));
        assertEquals("[w1, w3, w2, w4]", shownWorks(list).subList(0, 4).toString());

        // a tap on a work opens its artwork dialog
        assertTrue(list.getChildAt(1).findViewById(R.id.cardView).performClick());
        assertTrue("no artwork dialog", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ContinueDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
    }

    /**
     * Settings from the My Works header: the switches persist and take effect (hide finished
     * filters the library, vibrate off stops the colouring page's vibration), feedback writes a
     * mail, privacy and terms open their pages, the version is shown; a guest has no log out.
     */
    @Test
    public void settingsPersistAndTakeEffect() throws Exception {
        LocalDataModel.INSTANCE.insert(work("p01", 2, 1000L));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        shadowOf(vibrator).setHasVibrator(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.VIBRATE);
        MainActivity main = openMyWorks();
        int library = MainPageTabItems.indexOf(MainPageTabItems.MainPageType.PageType_Library);
        int myWorks = MainPageTabItems.indexOf(MainPageTabItems.MainPageType.PagetType_MyWorks);
        main.selectTabWithState(library, false);
        assertTrue("p01 not in the library", idleUntil(() -> galleryIds(shownGallery(main)).contains("p01"), 15000));
        main.selectTabWithState(myWorks, false);
        shadowOf(Looper.getMainLooper()).idle();
        View settings = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.iv_setting && v.isShown());
        assertNotNull(settings);
        assertTrue(settings.performClick());
        Intent open = nextStarted(main);
        mainCtl.pause();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<SettingActivity> ctl =
                Robolectric.buildActivity(SettingActivity.class, open).setup();
        SettingActivity setting = ctl.get();
        screenshot(setting.getWindow(), "self-2-settings");
        assertEquals("v2.4.2 (781)", ((TextView) setting.findViewById(R.id.version)).getText().toString());
        assertFalse(setting.findViewById(R.id.tvLogout).isShown());
        // the app icon and follow rows are for the "cn" channel only
        assertFalse(setting.findViewById(R.id.itemSkin).isShown() || setting.findViewById(R.id.itemCommunityFollow).isShown());

        // vibrate off: persisted, and the colouring page's helper no longer vibrates
        SwitchCompat vibrate = setting.findViewById(R.id.swVibrate);
        assertTrue(vibrate.isChecked());
        vibrate.performClick();
        assertEquals(0, SettingsPrefs.getVibrate());
        com.minovex.business.color.feedback.FeedbackHelper fb =
                new com.minovex.business.color.feedback.FeedbackHelper().init(setting);
        fb.vibrate();
        assertFalse(shadowOf(vibrator).isVibrating());
        SwitchCompat sounds = setting.findViewById(R.id.swSounds);
        sounds.performClick();
        assertEquals(0, SettingsPrefs.getSounds());

        // hide finished: the library, shown again, drops the finished p01
        SwitchCompat hidden = setting.findViewById(R.id.swHidden);
        assertFalse(hidden.isChecked());
        hidden.performClick();
        assertEquals(1, SettingsPrefs.getHidden());

        setting.findViewById(R.id.itemFeedBack).performClick();
        Intent mail = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.example/privacy.html"));
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(setting.getPackageManager()).addResolveInfoForIntent(browser, info);
        shadowOf(setting.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://legal.example/terms.html")), info);
        Thread.sleep(1100);
        setting.findViewById(R.id.itemPolicy).performClick();
        assertEquals("http://legal.example/privacy.html", nextStarted(setting).getDataString());
        Thread.sleep(1100); // taps closer than 1 s apart are dropped
        setting.findViewById(R.id.itemTermsOfUse).performClick();
        assertEquals("http://legal.example/terms.html", nextStarted(setting).getDataString());

        setting.findViewById(R.id.btnBack).performClick();
        assertTrue(setting.isFinishing());
        ctl.pause();
        mainCtl.resume();
        ctl.stop().destroy();
        main.selectTabWithState(library, false);
        assertTrue("finished picture still listed", idleUntil(() -> {
            List<String> ids = galleryIds(shownGallery(main));
            return !ids.isEmpty() && !ids.contains("p01");
        }, 15000));
    }

    /**
     * Finishing a picture reaches "Painter" level 1: the main screen pops the achievement, My
     * Works' badge counts it, the achievements screen lists it with its level, and claiming it
     * adds its hints to the hint balance; a tap on its locked next level shows what that takes and
     * leads to the library. A shared picture advances "Sharer".
     */
    @Test
    public void finishedPictureReachesAnAchievementWhoseHintsAreClaimed() throws Exception {
        AchieveManager achieve = AchieveManager.getInstance();
        achieve.reset();
        AchieveEventBean bean = new AchieveEventBean();
        bean.picId = "p05";
        bean.source = "";
        bean.categoryIds = new ArrayList<>(java.util.Arrays.asList("new", "mandala"));
        // as the colouring page reports a finished picture
        achieve.sendEvent(AchieveEventData.AchieveEvent.COLORED, bean);
        assertTrue(AchieveManager.hasNewAchieve());

        MainActivity main = openMyWorks();
        // the main screen pops the new achievement
        assertTrue("no popup", idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("achieve_popup")
                instanceof AchieveDialog, 5000));
        AchieveDialog popup = (AchieveDialog) main.getSupportFragmentManager().findFragmentByTag("achieve_popup");
        screenshot(popup.getDialog().getWindow(), "self-3-achieve-popup");
        assertEquals("1", ((TextView) popup.getDialog().findViewById(R.id.tvLevel)).getText().toString());
        // its share button sends the badge's picture through the app's file provider
        assertTrue(popup.getDialog().findViewById(R.id.share).performClick());
        Intent send = nextStarted(main);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.tapgames.coloringtap.fileprovider", picture.getAuthority());
        File[] written = main.getExternalCacheDir().listFiles((dir, name) -> name.startsWith("share_"));
        try (java.io.InputStream in = main.getContentResolver().openInputStream(picture)) {
            assertArrayEquals(java.nio.file.Files.readAllBytes(written[0].toPath()), in.readAllBytes());
        }
        popup.getDialog().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.achieveNum && v.isShown());
        assertNotNull(badge);
        assertEquals("1", badge.getText().toString());

        assertTrue(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.btn_badge && v.isShown()).performClick());
        Intent open = nextStarted(main);
        assertEquals(AchieveActivity.class.getName(), open.getComponent().getClassName());
        AchieveActivity screen = Robolectric.buildActivity(AchieveActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(screen.getWindow(), "self-4-achievements");
        RecyclerView list = screen.findViewById(R.id.recycle);
        assertEquals(5, list.getAdapter().getItemCount());
        View painter = find(list, v -> v instanceof TextView && "Painter".contentEquals(((TextView) v).getText()));
        assertNotNull(painter);
        View row = (View) painter.getParent();
        while (row.findViewById(R.id.tipsViewContain) == null) {
            row = (View) row.getParent();
        }
        int before = TipCounter.getTotalTipCount();
        assertTrue(row.findViewById(R.id.tipsViewContain).performClick());
        // colored_total's first level gives 1 hint
        assertEquals(before + 1, TipCounter.getTotalTipCount());
        assertFalse(AchieveManager.hasNewAchieve());
        // its next level is locked: a tap tells what it takes, and its button leads to the library
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row.findViewById(R.id.tipsViewContain).performClick());
        Dialog locked = ShadowDialog.getLatestDialog();
        assertTrue(locked instanceof AchieveHintDialog && locked.isShowing());
        ImageView icon = locked.findViewById(R.id.achieve_img);
        assertEquals(R.drawable.ic_achieve_entry, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("2", ((TextView) locked.findViewById(R.id.tv_level)).getText().toString());
        assertEquals("Finish 10 pictures: finish this task to earn the badge", ((TextView) locked.findViewById(R.id.tv_desc)).getText().toString());
        assertTrue(locked.findViewById(R.id.tv_btn).performClick());
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // sharing a picture advances "Sharer"
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        com.minovex.common.util.ShareUtils.share(screen, "p05",
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888), null);
        assertTrue("share not counted", idleUntil(() -> {
            for (Achieve a : achieve.getAchieves(AchieveEventData.AchieveEvent.SHARE, AchieveManager.STATE_ALL)) {
                if (a.isClaimable()) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }

    /** Opens the sign-in screen from the My Works header's login hint. */
    public static LoginActivity openLogin(MainActivity main) throws Exception {
        View hint = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.login_hint && v.isShown());
        assertNotNull(hint);
        assertTrue(hint.performClick());
        Intent open = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, open).setup().get();
    }

    /** Answers the provider's sign-in screen as the user picking an account would. */
    static void answerProvider(LoginActivity login) throws Exception {
        Intent provider = nextStarted(login);
        shadowOf(login).receiveResult(provider, Activity.RESULT_OK, provider);
    }

    /** Signs in with the provider behind the button (cvGoogle or cvFb). */
    public static void signIn(LoginActivity login, int button) throws Exception {
        assertTrue(login.findViewById(button).performClick());
        answerProvider(login);
        assertTrue("sign-in did not finish", idleUntil(login::isFinishing, 20000));
        assertEquals(16, shadowOf(login).getResultCode());
        assertEquals(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid(),
                ColorUserManager.getUserId()); // the server's user is the signed-in account
    }

    /**
     * Google sign-in: the token goes to the server, whose session cookie is kept; the server's
     * works and bonus are merged with the local ones, the local work is uploaded, My Works shows
     * the signed-in profile and the merged works; logging out in settings clears the user.
     */
    @Test
    public void signInMergesTheServersWorksAndLogOutClearsIt() throws Exception {
        LocalDataModel.INSTANCE.insert(work("p01", 1, System.currentTimeMillis()));
        MainActivity main = openMyWorks();
        RecyclerView list = myWorksList(main);
        assertTrue(idleUntil(() -> shownWorks(list).contains("p01"), 10000));

        LoginActivity login = openLogin(main);
        screenshot(login.getWindow(), "self-5-login");
        signIn(login, R.id.cvGoogle);
        // sync.json holds p03 (finished) and the bonus p07
        assertEquals(2, LocalDataModel.INSTANCE.getById("p03").get(0).getStatus());
        assertFalse(ColorImageRepo.getInstance().getDatabase().getBonusDao().getAllBonusImgs().isEmpty());

        assertTrue("merged works not shown", idleUntil(() -> shownWorks(list).containsAll(
                java.util.Arrays.asList("p01", "p03")), 10000));
        TextView name = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.tv_name && v.isShown());
        assertNotNull("no signed-in profile", name);
        assertEquals("Local User", name.getText().toString());
        // p01, which the server lacked, is uploaded: the header shows that sync
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertTrue("p01 not uploaded", idleUntil(() -> ((TextView) find(main.getWindow().getDecorView(), v -> v.getId()
                == R.id.tv_sync_tip && v.isShown())).getText().toString().contains(today), 10000));
        assertFalse(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.login_hint).isShown());
        screenshot(main.getWindow(), "self-6-signed-in");

        // the kept cookie opens the server's session
        try (okhttp3.Response check = ColorImageRepo.getInstance().getHttpClient().newCall(
                RequestBuilder.buildRequest(ColorImageRepo.baseUrl)).execute()) {
            assertEquals(200, check.code());
        }

        // log out from settings
        find(main.getWindow().getDecorView(), v -> v.getId() == R.id.iv_setting && v.isShown()).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, nextStarted(main)).setup().get();
        View logout = setting.findViewById(R.id.tvLogout);
        assertTrue(logout.isShown());
        logout.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ColorUserManager.getUserId());
        assertFalse(logout.isShown());
        assertTrue("profile still signed in", idleUntil(() ->
                find(main.getWindow().getDecorView(), v -> v.getId() == R.id.tv_name && v.isShown()) == null, 5000));
    }

    /** With the server unreachable, sign-in fails with a message and the user stays a guest. */
    @Test
    public void signInWithTheServerDownKeepsTheGuest() throws Exception {
        MainActivity main = openMyWorks();
        LoginActivity login = openLogin(main);
        ContentServer.stop();
        assertTrue(login.findViewById(R.id.cvGoogle).performClick());
        answerProvider(login);
        assertTrue("no failure message", idleUntil(() -> login.getString(R.string.pbn_cloud_msg_pbn_login_fail)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(login.isFinishing());
        assertNull(ColorUserManager.getUserId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.login_hint).isShown());
    }

    /**
     * After a Facebook sign-in, a session the server no longer knows answers 401: the user is expired, the shown screen
     * says so in a dialog and My Works goes back to the guest header.
     */
    @Test
    public void expiredSessionShowsTheExpiryDialog() throws Exception {
        MainActivity main = openMyWorks();
        signIn(openLogin(main), R.id.cvFb);
        shadowOf(Looper.getMainLooper()).idle();
        // the server restarts and forgets its sessions
        ContentServer.stop();
        ContentServer.start(ContentServer.defaultDataDir(), port);
        try (okhttp3.Response check = ColorImageRepo.getInstance().getHttpClient().newCall(
                RequestBuilder.buildRequest(ColorImageRepo.baseUrl)).execute()) {
            assertEquals(401, check.code());
        }
        String message = main.getString(R.string.pbn_cloud_user_expire_msg);
        assertTrue("no expiry dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && shows(ShadowDialog.getLatestDialog(), message), 10000));
        screenshot(ShadowDialog.getLatestDialog().getWindow(), "self-7-expired");
        assertNull(ColorUserManager.getUserId());
        assertTrue(find(main.getWindow().getDecorView(), v -> v.getId() == R.id.login_hint).isShown());
    }

    /**
     * Rate us in settings shows the rate dialog; its rate button opens the app's page in the Play
     * Store and then hints to write a review there. The main screen is then destroyed cleanly.
     */
    @Test
    public void rateUsFromSettingsOpensTheStore() throws Exception {
        android.content.pm.PackageInfo store = new android.content.pm.PackageInfo();
        store.packageName = com.minovex.common.util.GooglePlayUtils.PLAY_STORE_PACKAGE;
        store.applicationInfo = new android.content.pm.ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        MainActivity main = openMyWorks();
        find(main.getWindow().getDecorView(), v -> v.getId() == R.id.iv_setting && v.isShown()).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, nextStarted(main)).setup().get();
        assertTrue(setting.findViewById(R.id.itemRateUs).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof com.minovex.business.stats.RateUsDialog && rate.isShowing());
        screenshot(rate.getWindow(), "self-8-rate-us");
        assertTrue(rate.findViewById(R.id.cv_rateus).performClick());
        Intent open = nextStarted(setting);
        assertEquals("market://details?id=" + setting.getPackageName(), open.getDataString());
        assertEquals(store.packageName, open.getPackage());
        assertFalse(rate.isShowing());
        assertTrue(com.minovex.business.stats.RateUsManager.hasClicked());
        String hint = setting.getString(R.string.pbn_toast_hint_comment_in_play_store);
        assertTrue(idleUntil(() -> hint.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000));
        mainCtl.pause().stop().destroy();
    }

    /** With the A/B switch myworkprocess on, a started work shows a ring with its progress and the header the share finished. */
    @Test
    public void startedWorkShowsItsProgressRing() throws Exception {
        serveAb("myworkprocess", "on");
        try {
            long now = System.currentTimeMillis();
            LocalDataModel.INSTANCE.deleteAll();
            LocalDataModel.INSTANCE.insert(work("w1", 2, now + 1000));
            LocalDataModel.INSTANCE.insert(work("w2", 1, now + 2000));
            MainActivity main = openMyWorks();
            RecyclerView list = myWorksList(main);
            assertTrue(idleUntil(() -> shownWorks(list).size() >= 2, 10000));
            screenshot(main.getWindow(), "self-9-progress");
            com.minovex.ui.widget.RoundProgressBar started = row(list, "w2").findViewById(R.id.roundProgressBar);
            assertTrue(started.isShown());
            assertEquals(0.3f, started.getProgress() / (float) started.getMax(), 0.001f);
            assertFalse(row(list, "w1").findViewById(R.id.roundProgressBar).isShown());
            assertEquals("1/2", ((TextView) main.findViewById(R.id.tv_percent)).getText().toString());
            android.widget.ProgressBar done = main.findViewById(R.id.pb_percent);
            assertEquals(0.5f, done.getProgress() / (float) done.getMax(), 0.001f);
        } finally {
            ContentServer.setAbTestResponse(null);
        }
    }

    static View row(RecyclerView list, String work) {
        return find(list, v -> v.findViewById(R.id.roundProgressBar) != null && find(v, i -> i.getId() == R.id.ivImage
                && (work + "_mywork").equals(i.getTransitionName())) != null && v.getParent() == list);
    }

    static boolean shows(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static RecyclerView shownGallery(Activity main) {
        return find(main.getWindow().getDecorView(), v -> v instanceof RecyclerView && v.isShown()
                && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getAdapter().getItemCount() > 3);
    }

    /** Picture ids the gallery grid shows (from its cells' transition names). */
    static List<String> galleryIds(RecyclerView grid) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            View img = find(grid.getChildAt(i), v -> v.getTransitionName() != null);
            if (img != null) {
                ids.add(img.getTransitionName().replace("_gallery", ""));
            }
        }
        return ids;
    }
}
