package com.minovex.business.hints;

import static com.minovex.StartTest.idleUntil;
import static com.minovex.StartTest.nextStarted;
import static com.minovex.StartTest.serveAb;
import static com.minovex.StartTest.subscribe;
import static com.minovex.StartTest.screenshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.feedback.FeedbackManager;
import com.android.billingclient.api.TestPurchases;
import com.minovex.App;
import com.minovex.business.freeHint.FreeHintController;
import com.minovex.business.freeHint.dialog.FreeHintDialog;
import com.minovex.business.freeHint.model.HintConfig;
import com.minovex.business.library.LibraryFragment;
import com.minovex.business.main.MainActivity;
import com.minovex.business.follow.FollowDialog;
import com.minovex.business.follow.FollowTrigger;
import com.minovex.business.freeHint.plan_a.PlanAActivity;
import com.minovex.business.freeHint.plan_a.PlanACustomView;
import com.minovex.business.freeHint.plan_a.PlanAManager;
import com.minovex.business.pay.DailyHintsDialog;
import com.minovex.business.pay.ShopActivity;
import com.minovex.business.pay.TipCounter;
import com.minovex.business.shop.ShopNavigator;
import com.minovex.business.splash.DeeplinkJumpActivity;
import com.minovex.business.stats.RateUsDialog;
import com.minovex.business.stats.RateUsManager;
import com.minovex.business.splash.SplashActivity;
import com.minovex.common.service.JobSchedulerService;
import com.minovex.notification.NotifyReceiver;
import com.minovex.notification.NotifyService;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.PrefUtils;
import com.minovex.stubserver.ContentServer;
import com.minovex.ui.dialog.ColoringLinkDialog;
import com.minovex.ui.dialog.FacebookHintsDialog;
import com.tapgames.coloringtap.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.minovex.stubads.PlainAds;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The hint, shop, dialog and notification jobs as a user reaches them: launched through the
 * splash into the main screen, then by clicking, by deep links and by the night alarm. Screens
 * are saved as target/screens/hints-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HintsShopTest.ShadowGifInfoHandle.class)
public class HintsShopTest {

    /**
     * android-gif-drawable's native decoder has no build for the host JVM: its handle loads no
     * library here and reports a 1x1 single-frame gif (the other native calls answer 0).
     */
    @Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
    public static class ShadowGifInfoHandle {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected void __constructor__(android.content.res.AssetFileDescriptor afd) {
        }

        @Implementation
        protected int getWidth() {
            return 1;
        }

        @Implementation
        protected int getHeight() {
            return 1;
        }

        @Implementation
        protected int getNumberOfFrames() {
            return 1;
        }
    }

    static final String PACKAGE = "com.tapgames.coloringtap";

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
        ContentServer.applySystemProperties();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.setAbTestResponse(null);
        ContentServer.stop();
    }



    /** The launcher intent (or the given link) through the splash to the main screen, started. */
    static MainActivity launchMain(Uri link) throws Exception {
        Intent launch = link == null
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE)
                : new Intent(Intent.ACTION_VIEW, link).setClassName(PACKAGE, SplashActivity.class.getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = nextStarted(splash);
        if (link != null) {
            assertEquals(DeeplinkJumpActivity.class.getName(), next.getComponent().getClassName());
            DeeplinkJumpActivity jump = Robolectric.buildActivity(DeeplinkJumpActivity.class, next).setup().get();
            PlainAds.closeAll(); // the ad the jump shows when one is loaded; its close goes on
            next = nextStarted(jump);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue("library not shown", idleUntil(() -> library(main) != null
                && library(main).getView() != null, 20000));
        return main;
    }

    static LibraryFragment library(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LibraryFragment) {
                return (LibraryFragment) f;
            }
        }
        return null;
    }

    /** The shown TextView of the dialog whose text is text, or null. */
    static TextView shownText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && text.contentEquals(((TextView) v).getText())) {
                return (TextView) v;
            }
        }
        return null;
    }

    static String str(int res, Object... args) {
        return RuntimeEnvironment.getApplication().getString(res, args);
    }

    /**
     * Plan "c": yesterday's finished plan starts over on the server's new day; the library's
     * daily-hints entry opens the free-hint dialog; collecting flies the first hint into
     * TipCounter; a second collection in the same period is refused (the dialog waits on a
     * countdown and its buttons collect nothing).
     */
    @Test
    public void freeHintDialogCollectsOncePerPeriod() throws Exception {
        serveAb("getdailyhints", "c");
        // yesterday all three collections were made: the server's day is a new one, so it resets
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        HintConfig done = new HintConfig();
        done.setFreeCount(3);
        done.setBonusCount(6);
        done.setHintLimit(yesterday.get(Calendar.YEAR));
        done.setCostPerHint(yesterday.get(Calendar.MONTH));
        done.setAdsCount(yesterday.get(Calendar.DAY_OF_MONTH));
        PrefUtils.putString("plan_b_last_collect_time", GsonUtil.getGson().toJson(done));
        try {
            MainActivity main = launchMain(null);
            View entry = main.findViewById(R.id.get_free_hints);
            assertNotNull(entry);
            int before = TipCounter.getPaidTipCount();
            assertTrue(entry.performClick());
            assertTrue("no free-hint dialog", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FreeHintDialog
                    && ShadowDialog.getLatestDialog().findViewById(R.id.get_free) != null, 20000));
            FreeHintDialog dialog = (FreeHintDialog) ShadowDialog.getLatestDialog();
            screenshot(dialog.getWindow(), "hints-1-free-hint");
            assertTrue(dialog.findViewById(R.id.get_free).performClick());
            // first collection of the day: 1 hint, credited when the fly animation ends
            assertTrue("hints not credited", idleUntil(() -> TipCounter.getPaidTipCount() == before + 1, 10000));
            assertTrue("no countdown", idleUntil(() -> dialog.findViewById(R.id.timer_tv) != null
                    && dialog.findViewById(R.id.timer_tv).isShown(), 5000));
            screenshot(dialog.getWindow(), "hints-2-free-hint-wait");
            View again = dialog.findViewById(R.id.get_free);
            if (again != null) {
                again.performClick();
            }
            dialog.findViewById(R.id.btn_collect_bg).performClick();
            idleUntil(() -> false, 1500);
            assertEquals(before + 1, TipCounter.getPaidTipCount());
        } finally {
            ContentServer.setAbTestResponse(null);
        }
    }

    /**
     * A hints link opens the gift dialog with the server's counts; opening it adds the drawn hints
     * and posts them; the same link again shows "already collected".
     */
    @Test
    public void hintsLinkCollectsHintsOnce() throws Exception {
        MainActivity main = launchMain(Uri.parse("cdlxpbn://paint.bynumber?linktype=hints&linkid=fb01"));
        // hints.json: 0 users so far, 5 left
        String counts = str(R.string.fb_hint_count, 0, 5);
        assertTrue("no hint counts", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FacebookHintsDialog
                && shownText(ShadowDialog.getLatestDialog(), counts) != null, 20000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        screenshot(dialog.getWindow(), "hints-3-fb-hints");
        int before = TipCounter.getPaidTipCount();
        TextView open = shownText(dialog, str(R.string.pbn_main_banner_btn_open));
        assertTrue(open.performClick());
        idleUntil(() -> false, 300);
        int got = TipCounter.getPaidTipCount() - before;
        assertTrue("got " + got, got >= 1 && got <= 3);
        assertNotNull(shownText(dialog, "+" + got));
        assertNotNull(shownText(dialog, str(R.string.fb_hint_count, 1, 5 - got)));
        screenshot(dialog.getWindow(), "hints-4-fb-hints-collected");
        assertTrue(shownText(dialog, str(R.string.collect)).performClick());
        assertFalse(dialog.isShowing());

        FacebookHintsDialog again = new FacebookHintsDialog(main, "fb01");
        again.show();
        assertNotNull(shownText(again, str(R.string.fb_hint_already)));
        assertEquals(before + got, TipCounter.getPaidTipCount());
    }

    /** Server codes 1000 (not started) and 1001 (ended) show their states and grant nothing. */
    @Test
    public void hintsLinkServerCodesShowEarlyAndEnded() throws Exception {
        MainActivity main = launchMain(null);
        int before = TipCounter.getPaidTipCount();
        String[][] cases = {{"early01", str(R.string.fb_hint_early)}, {"ended01", str(R.string.fb_hint_end)}};
        for (String[] c : cases) {
            Intent link = new Intent(main, MainActivity.class).putExtra(MainActivity.EXTRA_DEEPLINK,
                    new com.minovex.data.deeplink.DeeplinkData(c[0], "hints"));
            MainActivity linked = Robolectric.buildActivity(MainActivity.class, link).setup().get();
            assertTrue(c[0], idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FacebookHintsDialog
                    && shownText(ShadowDialog.getLatestDialog(), c[1]) != null, 20000));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNull(shownText(dialog, str(R.string.pbn_main_banner_btn_open)));
            screenshot(dialog.getWindow(), "hints-5-fb-" + c[0]);
            assertTrue(shownText(dialog, str(R.string.pbn_common_btn_ok)).performClick());
            assertFalse(dialog.isShowing());
        }
        assertEquals(before, TipCounter.getPaidTipCount());
    }

    /** A coloring link previews the picture; a free picture's button opens the drawing. */
    @Test
    public void coloringLinkOpensPicture() throws Exception {
        MainActivity main = launchMain(Uri.parse("cdlxpbn://paint.bynumber?linktype=coloring&id=p01"));
        assertTrue("no coloring dialog", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ColoringLinkDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_action).isShown(), 20000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        idleUntil(() -> false, 1000);
        screenshot(dialog.getWindow(), "hints-6-coloring-link");
        assertTrue(dialog.findViewById(R.id.tv_action).performClick());
        Intent draw = nextStarted(main);
        assertEquals(ColorDrawActivity.class.getName(), draw.getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    /**
     * The shop, opened for a result, lists the stand-in's plans and packs; a hint-pack buy ends
     * unpaid (no hints, no result, the shop stays); the reward item answers the caller.
     */
    @Test
    public void shopPurchaseEndsUnpaid() throws Exception {
        MainActivity main = launchMain(null);
        ShopNavigator.openShop(library(main));
        ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("shop not opened", forResult);
        assertTrue("shop not opened for a result", forResult.requestCode >= 0);
        assertEquals(ShopActivity.class.getName(), forResult.intent.getComponent().getClassName());
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, forResult.intent).setup().get();
        idleUntil(() -> false, 500);
        screenshot(shop.getWindow(), "hints-7-shop");
        int before = TipCounter.getPaidTipCount();
        assertTrue(shop.findViewById(R.id.item_hints_0).performClick());
        idleUntil(() -> false, 1000);
        assertEquals(before, TipCounter.getPaidTipCount());
        assertFalse(shop.isFinishing());
        assertTrue(shop.findViewById(R.id.itemSub0).performClick());
        idleUntil(() -> false, 1000);
        assertFalse(shop.isFinishing());
        assertEquals(before, TipCounter.getPaidTipCount());
        // the reward item: a rewarded ad is loaded, so the shop hands the reward over to its caller (result 14)
        assertTrue(shop.findViewById(R.id.item_hints_2).performClick());
        idleUntil(() -> false, 500);
        assertEquals(14, shadowOf(shop).getResultCode());
        assertTrue(shop.isFinishing());
        shadowOf(main).receiveResult(forResult.intent, 14, null);
        idleUntil(() -> false, 500);
        PlainAds.closeAll(); // watched to the end: rewarded, then closed
        assertTrue("no hint for the watched ad", idleUntil(() -> TipCounter.getPaidTipCount() == before + 1, 5000));
    }

    /**
     * The day's free hints of a subscriber: when the main screen comes to the front the dialog shows
     * once and the hints are added; the next return that day shows nothing. A non-subscriber never sees it.
     */
    @Test
    public void dailyHintsShowOnceADayForSubscribersOnly() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                nextStarted(Robolectric.buildActivity(SplashActivity.class, launch).setup().get())).setup();
        assertTrue(idleUntil(() -> App.getInstance().getPayManager().isDetailsLoaded(), 10000));
        main.pause().resume();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DailyHintsDialog);
        assertEquals(0, TipCounter.getFreeTipCount());
        try {
            subscribe();
            main.pause().resume();
            Dialog daily = ShadowDialog.getLatestDialog();
            assertTrue(daily instanceof DailyHintsDialog && daily.isShowing());
            assertEquals(5, TipCounter.getFreeTipCount());
            screenshot(daily.getWindow(), "hints-8-daily");
            assertTrue(daily.findViewById(R.id.btn_ok).performClick());
            main.pause().resume();
            assertFalse(daily.isShowing());
            assertSame(daily, ShadowDialog.getLatestDialog());
        } finally {
            TestPurchases.reset();
        }
    }

    /** Sets the device clock's time of day to hour:minute:second by the default time zone; returns the old zone. */
    static TimeZone clockAt(int hour, int minute, int second) {
        TimeZone old = TimeZone.getDefault();
        long day = 86400;
        long offset = Math.floorMod((hour * 60L + minute) * 60 + second - System.currentTimeMillis() / 1000, day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset) * 1000, "GMT"));
        return old;
    }

    static ActivityController<PlanAActivity> planA;

    /** Both plans' schedules loaded (each load ends by setting its collect state). */
    static boolean plansLoaded() {
        return PlanAManager.getInstance().getCollectState(1).getValue() != null
                && PlanAManager.getInstance().getCollectState(2).getValue() != null;
    }

    /** Plan "b" through the library's daily-hints entry: the Plan A screen with its two plan rows, loaded. */
    static PlanACustomView[] openPlanA(MainActivity main) throws Exception {
        assertTrue(main.findViewById(R.id.get_free_hints).performClick());
        Intent plan = nextStarted(main);
        assertEquals(PlanAActivity.class.getName(), plan.getComponent().getClassName());
        planA = Robolectric.buildActivity(PlanAActivity.class, plan).setup();
        PlanAActivity screen = planA.get();
        ViewGroup rows = screen.findViewById(R.id.collect_root_view);
        ArrayList<PlanACustomView> plans = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof PlanACustomView) {
                plans.add((PlanACustomView) rows.getChildAt(i));
            }
        }
        assertEquals(2, plans.size());
        assertTrue("plans not loaded", idleUntil(HintsShopTest::plansLoaded, 10000));
        return plans.toArray(new PlanACustomView[0]);
    }

    /**
     * Plan "b" at noon (device clock): the Plan A screen's first plan is open; collecting flies
     * the day's hints (3, 6 at weekends) into TipCounter; a second tap collects nothing.
     */
    @Test
    public void planACollectsTodaysHintsOnce() throws Exception {
        serveAb("getdailyhints", "b");
        TimeZone zone = clockAt(12, 0, 0);
        try {
            PlanACustomView[] plans = openPlanA(launchMain(null));
            Activity screen = (Activity) plans[0].getContext();
            int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            int gift = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? 6 : 3;
            TextView button = plans[0].findViewById(R.id.btn_collect);
            assertEquals(str(R.string.pbn_daliy_free_hints_collect), button.getText().toString());
            screenshot(screen.getWindow(), "hints-9-plan-a");
            int before = TipCounter.getPaidTipCount();
            assertTrue(plans[0].findViewById(R.id.btn_collect_bg).performClick());
            assertTrue("hints not credited", idleUntil(() -> TipCounter.getPaidTipCount() == before + gift, 10000));
            assertEquals(str(R.string.pbn_daliy_free_hints_collected), button.getText().toString());
            screenshot(screen.getWindow(), "hints-9-plan-a-collected");
            assertTrue(plans[0].findViewById(R.id.btn_collect_bg).performClick());
            idleUntil(() -> false, 1500);
            assertEquals(before + gift, TipCounter.getPaidTipCount());
            planA.pause().stop().destroy(); // the shared view model's reward goes to one screen only
        } finally {
            TimeZone.setDefault(zone);
            ContentServer.setAbTestResponse(null);
        }
    }

    /**
     * Plan A's windows by the device clock: plan 1 free 11-13, by ad 13:01-16:59; plan 2 free
     * 17-19, by ad after 19 (3 = ad, 6 = free, 8 = closed); a tap on a closed plan is refused
     * with its window, one in its ad window collects after the ad; yesterday's collections do not
     * close today's plans; an open screen's plan opens when its window starts.
     */
    @Test
    public void planAWindowsFollowTheClock() throws Exception {
        serveAb("getdailyhints", "b");
        TimeZone zone = clockAt(15, 0, 0);
        try {
            MainActivity main = launchMain(null);
            PlanACustomView[] plans = openPlanA(main);
            int before = TipCounter.getPaidTipCount();
            assertTrue(plans[1].findViewById(R.id.btn_collect_bg).performClick());
            assertEquals(str(R.string.pbn_daliy_free_hints_uncollect_hint, "17:00-19:00"), ShadowToast.getTextOfLatestToast());
            assertEquals(before, TipCounter.getPaidTipCount());
            // the first plan's late window: its hints for a watched ad
            assertTrue(plans[0].findViewById(R.id.btn_collect_bg).performClick());
            idleUntil(() -> false, 500);
            PlainAds.closeAll();
            assertTrue("no hints for the ad", idleUntil(() -> TipCounter.getPaidTipCount() > before, 5000));
            assertEquals(str(R.string.pbn_daliy_free_hints_collected),
                    ((TextView) plans[0].findViewById(R.id.btn_collect)).getText().toString());
            // yesterday both plans were collected; the last case waits for 11:00 on the running clock
            int[][] cases = {{10, 30, 8, 8}, {12, 0, 6, 8}, {15, 0, 3, 8}, {18, 0, 8, 6}, {21, 0, 8, 3}, {10, 59, 8, 8}};
            planA.pause().stop().destroy(); // its rows are stale now; the view model stays
            for (int[] c : cases) {
                clockAt(c[0], c[1], c[1] == 59 ? 56 : 0);
                Calendar yesterday = Calendar.getInstance();
                yesterday.add(Calendar.DATE, -1);
                PrefUtils.putString("plan_a_last_collect_time", "{\"active\":true,\"shown\":true,\"remainingCount\":"
                        + yesterday.get(Calendar.DAY_OF_MONTH) + ",\"usedCount\":" + yesterday.get(Calendar.MONTH)
                        + ",\"dailyCount\":" + yesterday.get(Calendar.YEAR) + "}");
                FreeHintController.getInstance(main).start();
                assertTrue(c[0] + ":" + c[1], idleUntil(HintsShopTest::plansLoaded, 10000));
                assertEquals(c[0] + ":" + c[1], c[2], (int) PlanAManager.getInstance().getAvailability(1).getValue());
                assertEquals(c[0] + ":" + c[1], c[3], (int) PlanAManager.getInstance().getAvailability(2).getValue());
            }
            assertTrue("window not opened at 11:00", idleUntil(() -> PlanAManager.getInstance().getAvailability(1).getValue() == 6, 9000));
        } finally {
            TimeZone.setDefault(zone);
            ContentServer.setAbTestResponse(null);
        }
    }

    /**
     * The second finished picture makes the rate-us prompt due, and the next page that asks shows
     * it; the fifth distinct finished picture shows the follow prompt, once.
     */
    @Test
    public void rateUsAndFollowPromptAfterFinishedPictures() throws Exception {
        MainActivity main = launchMain(null);
        RateUsManager.checkEligibility("p01");
        assertNull(RateUsManager.createIfEligible("library_page", new Handler(Looper.getMainLooper()), library(main)));
        RateUsManager.checkEligibility("p02");
        assertNotNull(RateUsManager.createIfEligible("library_page", new Handler(Looper.getMainLooper()), library(main)));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateUsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screenshot(ShadowDialog.getLatestDialog().getWindow(), "hints-10-rate-us");
        ShadowDialog.getLatestDialog().dismiss();

        FollowTrigger follow = new FollowTrigger();
        for (String pic : new String[]{"p01", "p02", "p03", "p04", "p01"}) {
            assertFalse(pic, follow.tryPrompt(main, pic));
        }
        assertTrue(follow.tryPrompt(main, "p05"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof FollowDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screenshot(ShadowDialog.getLatestDialog().getWindow(), "hints-11-follow");
        follow.dismiss();
        assertFalse(new FollowTrigger().tryPrompt(main, "p06"));
    }

    /** Feedback with two labels reaches the server's feedback endpoint. */
    @Test
    public void feedbackWithTwoLabelsReachesServer() throws Exception {
        MainActivity main = launchMain(null);
        int sent = ContentServer.getFeedbacks().size();
        new FeedbackManager(main).show("p01", null, FeedbackManager.FEEDBACK_CHANNEL);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup stars = dialog.findViewById(R.id.container_stars);
        assertTrue(stars.getChildAt(2).performClick());
        RecyclerView labels = dialog.findViewById(R.id.recycler);
        assertTrue("no labels", idleUntil(() -> labels.isShown() && labels.getChildCount() >= 2, 5000));
        assertTrue(labels.getChildAt(0).performClick());
        assertTrue(labels.getChildAt(1).performClick());
        idleUntil(() -> false, 300);
        screenshot(dialog.getWindow(), "hints-8-feedback");
        assertTrue(dialog.findViewById(R.id.tv_submit).performClick());
        assertFalse(dialog.isShowing());
        assertTrue("feedback not received", idleUntil(() -> ContentServer.getFeedbacks().size() == sent + 1, 10000));
        JsonObject body = JsonParser.parseString(ContentServer.getFeedbacks().get(sent)).getAsJsonObject();
        assertEquals("p01", body.get("paint_id").getAsString());
        assertEquals(3, body.get("score").getAsInt());
        assertEquals(body.toString(), 2, body.getAsJsonArray("labels").size());
    }

    /**
     * The job schedules the night alarm (and keeps it); the alarm's broadcast goes through
     * NotifyReceiver to NotifyService, which posts the notification; tapping it opens the splash
     * with the notification action.
     */
    @Test
    public void nightAlarmPostsNotificationOpeningSplash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JobSchedulerService.scheduleJob(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull("night alarm not scheduled", alarm);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotifyReceiver.class.getName(), fired.getComponent().getClassName());

        // an alarm naming a picture: the receiver passes it on to the service
        String picture = ContentServer.getBaseUrl() + "/files/tiles_thumb.png";
        new NotifyReceiver().onReceive(app, new Intent(fired).putExtra("imgUrl", picture));
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotifyService.class.getName(), serviceIntent.getComponent().getClassName());
        assertEquals("notifyNight", serviceIntent.getAction());
        assertEquals(picture, serviceIntent.getStringExtra("imgUrl"));
        NotifyService service = Robolectric.buildService(NotifyService.class, serviceIntent).create().get();
        service.onStartCommand(serviceIntent, 0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("no notification", idleUntil(() -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> n.contentIntent != null), 10000));
        Notification n = shadowOf(nm).getAllNotifications().stream()
                .filter(x -> x.contentIntent != null).findFirst().get();
        assertEquals(R.layout.notify, n.contentView.getLayoutId());
        // the tap's back stack: the main screen, then the splash on top
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        Intent top = tap[tap.length - 1];
        assertEquals(SplashActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("notifyNight", top.getAction());
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class, top).setup().get());
        assertEquals(1, next.getIntExtra(MainActivity.EXTRA_FROM_NOTIFICATION, -1));
    }
}
