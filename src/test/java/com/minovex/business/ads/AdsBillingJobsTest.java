package com.minovex.business.ads;

import static com.minovex.StartTest.idleUntil;
import static com.minovex.StartTest.subscribe;
import static com.minovex.StartTest.screenshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.billingclient.api.TestPurchases;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovex.App;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.draw.BannerAdController;
import com.minovex.business.color.draw.interstitial.ColoringAdHelper;
import com.minovex.business.color.draw.interstitial.EnterColoringAd;
import com.minovex.business.library.reward.RewardController;
import com.minovex.business.library.reward.RewardControllerImpl;
import com.minovex.business.main.MainActivity;
import com.minovex.business.pay.BillingManager2;
import com.minovex.business.pay.PbnBilling;
import com.minovex.business.pay.ShopActivity;
import com.minovex.business.pay.TipCounter;
import com.minovex.business.splash.SplashActivity;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.stubads.PlainAds;
import com.minovex.stubserver.ContentServer;
import com.tapgames.coloringtap.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Ads (interstitial, rewarded, banner), billing and analytics on the stand-in services, each
 * reached from the main screen the launcher opens (SplashActivity loads the ad config,
 * MainActivity attaches itself so that the ad groups load).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsBillingJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
        ContentServer.applySystemProperties();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /** The interval gate is a process-wide singleton: earlier tests' interstitials must not count. */
    @Before
    public void freshGate() throws Exception {
        java.lang.reflect.Field gate = InterstitialGate.class.getDeclaredField("instance");
        gate.setAccessible(true);
        gate.set(null, null);
    }

    @After
    public void closeAds() {
        PlainAds.closeAll();
        TestPurchases.reset();
    }


    /** Launcher intent → SplashActivity → MainActivity, as a user starts the app. */
    static MainActivity launchMain() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tapgames.coloringtap");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        assertTrue("splash opened nothing",
                idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** A container of the given height added to the activity's content, as a screen's ad slot. */
    static FrameLayout container(Activity activity, int height) {
        FrameLayout container = new FrameLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return container;
    }

    static boolean logHas(String line) {
        synchronized (PlainAds.LOG) {
            for (String l : PlainAds.LOG) {
                if (l.contains(line)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The entry ad before a colouring page: on the first day it waits for a finished picture;
     * then inter01 shows over the main screen, its close reaches the caller, and the A/B interval
     * (interInterval, 30 s) holds the next one back.
     */
    @Test
    public void interstitialShowsClosesAndIsThenHeldByInterval() throws Exception {
        MainActivity main = launchMain();
        assertTrue("inter01 never loaded", idleUntil(() -> BaseAdHandler.isReady("inter01"), 20000));
        assertFalse(BaseAdHandler.isReady("unknown01"));

        boolean[] closed = new boolean[1];
        // first day, no picture finished yet: no entry ad
        assertFalse(EnterColoringAd.showEnterAd(main, () -> closed[0] = true));
        ColoringAdHelper.countCompletedPic();

        PlainAds.LOG.clear();
        assertTrue(EnterColoringAd.showEnterAd(main, () -> closed[0] = true));
        idleUntil(() -> logHas("shown"), 5000);
        assertTrue(PlainAds.LOG.toString(), logHas("shown"));
        screenshot(main, "ads-1-interstitial");
        assertFalse(closed[0]);
        PlainAds.closeAll();
        assertTrue("close callback never ran", idleUntil(() -> closed[0], 5000));

        // shown a moment ago: the interval gate refuses, nothing else is shown
        PlainAds.LOG.clear();
        assertFalse(EnterColoringAd.showEnterAd(main, () -> { }));
        idleUntil(() -> false, 300);
        assertFalse(logHas("shown"));
    }

    /**
     * A locked picture unlocked through reward01 the way the pack screen joins it: the controller
     * answers 7 (ad available), the placeholder shows the ad, the user watches it to the end and
     * the picture is marked accessed (code 1).
     */
    @Test
    public void rewardedAdUnlocksPicture() throws Exception {
        MainActivity main = launchMain();
        assertTrue("reward01 never loaded", idleUntil(() -> BaseAdHandler.isReady("reward01"), 20000));
        String imgId = "reward_test_pic";
        assertNull(ColorImageRepo.getInstance().getImgDetail(imgId));

        RewardController controller = RewardControllerImpl.create();
        AdPlaceholder adHelper = new AdPlaceholder("pic");
        adHelper.setRewardListener((RewardControllerImpl) controller);
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        controller.setHost(main);
        controller.setCallback(code -> {
            codes.add(code);
            if (code == 7) {
                adHelper.showAd(main);
            }
        });
        controller.showReward(imgId);
        assertTrue(codes.toString(), idleUntil(() -> codes.contains(2), 10000));
        assertFalse(codes.contains(1));
        PlainAds.closeAll();
        assertTrue(codes.toString(), idleUntil(() -> codes.contains(1), 10000));
        assertEquals(Integer.valueOf(7), codes.get(0));
        assertNotNull("picture not unlocked", ColorImageRepo.getInstance().getImgDetail(imgId));
    }

    /** The colouring screen's banner controller puts banner01 into its container. */
    @Test
    public void bannerShowsInContainer() throws Exception {
        MainActivity main = launchMain();
        FrameLayout container = container(main, 150);
        BannerAdController banner = new BannerAdController(main, container);
        assertTrue("banner01 never loaded", idleUntil(() -> BaseAdHandler.isReady("banner01"), 20000));
        banner.showBanner();
        assertTrue("no banner in the container", idleUntil(() -> container.getChildCount() > 0, 5000));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(container.getChildAt(0).isShown());
        screenshot(main, "ads-2-banner");

        banner.removeBanner();
        assertEquals(0, container.getChildCount());
        banner.showBanner();
        assertEquals(0, container.getChildCount());

        // the next colouring screen: the used banner is gone, so a new one is loaded and put in
        FrameLayout next = container(main, 150);
        assertFalse(BaseAdHandler.isReady("banner01"));
        new BannerAdController(main, next).showBanner();
        assertTrue("no banner on the next screen", idleUntil(() -> next.getChildCount() > 0, 5000));
    }

    /**
     * A splash ad put into a container: splash01 is not loaded yet, so the call requests it and
     * shows it in the container once it loads, and the caller hears it is shown; at the end of its
     * time it leaves the container and the caller hears the splash is closed (which requests the
     * next splash).
     */
    @Test
    public void splashAdShowsInContainer() throws Exception {
        MainActivity main = launchMain();
        FrameLayout container = container(main, 250);
        boolean[] shown = new boolean[1];
        boolean[] done = new boolean[1];
        int[] left = {-1};
        assertFalse(SplashAd.showSplash(main, container, "splash01", "launch", id -> shown[0] = true, id -> {
            done[0] = true;
            left[0] = container.getChildCount();
        }));
        assertTrue("no splash ad in the container", idleUntil(() -> container.getChildCount() > 0, 10000));
        assertTrue(container.getChildAt(0).isShown());
        screenshot(main, "ads-3-splash");
        assertTrue(shown[0]);
        assertFalse(done[0]);
        assertTrue("splash never ended", idleUntil(() -> done[0], 10000));
        assertEquals(0, left[0]);
        SplashAd.release("splash01");
    }

    /** Billing answers unpaid (no VIP, no ad-free); while billing is not set up, the shop refuses a buy and closes. */
    @Test
    public void billingIsUnpaidAndShopRefusesWhileNotReady() throws Exception {
        launchMain();
        assertFalse(PbnBilling.isVip());
        assertFalse(AdManager.isAdFree());
        assertTrue(idleUntil(() -> App.getInstance().getPayManager().isDetailsLoaded(), 10000));

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        int paid = TipCounter.getPaidTipCount();
        // a fresh billing connection is not set up yet: the buy is refused with a toast
        App.getInstance().initPayment();
        assertFalse(new BillingManager2(shop).isBillingReady());
        assertTrue(shop.findViewById(R.id.item_hints_1).performClick());
        assertTrue(shop.isFinishing());
        assertEquals(shop.getString(R.string.pbn_shop_billing_not_available), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> false, 300);
        assertEquals(paid, TipCounter.getPaidTipCount());
    }

    /**
     * Subscribers see no ads: with a subscription owned (test code fills the billing stand-in's owned list) the
     * app is ad-free; with the ad config released the entry ad has no group and shows nothing.
     */
    @Test
    public void adsOffForVipAndWithoutConfig() throws Exception {
        MainActivity main = launchMain();
        subscribe();
        assertTrue(AdManager.isAdFree());

        AdManager.releaseAds(AdManager.getSdk());
        try {
            assertFalse(AdManager.isAdEnabled());
            assertEquals(0, AdManager.getAdState("inter01"));
            ColoringAdHelper.countCompletedPic();
            PlainAds.LOG.clear();
            assertFalse(InterstitialAd.showInterstitial(main, "inter01", "test", () -> { }));
            assertFalse(BaseAdHandler.isReady("inter01"));
            assertTrue(PlainAds.LOG.isEmpty());
        } finally {
            // the config again, as the splash loads it (once per process)
            AdManager.init();
            assertTrue(idleUntil(() -> AdManager.getAdState("inter01") == 1, 10000));
        }
    }

    /** Analytics fans the app's events out to the Firebase and AppsFlyer stand-ins. */
    @Test
    public void analyticsEventsReachStandIns() throws Exception {
        launchMain();
        FirebaseAnalytics.EVENTS.clear();
        AppsFlyerLib.EVENTS.clear();
        Robolectric.buildActivity(ShopActivity.class).setup();
        PbnAnalyze.GrantRewards.logGrant1r3open();
        assertTrue(FirebaseAnalytics.EVENTS.toString(), FirebaseAnalytics.EVENTS.stream()
                .anyMatch(e -> e.startsWith("scr_pur1") && e.contains("show")));
        assertTrue(FirebaseAnalytics.EVENTS.contains("grt_1r_3open_1d"));
        assertTrue(AppsFlyerLib.EVENTS.toString(), AppsFlyerLib.EVENTS.stream()
                .anyMatch(e -> e.contains("grt_1r_3open_1d")));
    }
}
