package com.minovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestPurchases;
import com.minovex.App;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.gdpr.GdprActivity;
import com.minovex.business.gdpr.GdprUtils;
import com.minovex.business.main.MainActivity;
import com.minovex.business.main.MainPageTabItems;
import com.minovex.business.pay.BillingManager2;
import com.minovex.business.pay.PbnBilling;
import com.minovex.business.splash.SplashActivity;
import com.minovex.stubserver.ContentServer;
import com.minovex.ui.dialog.AbTestRetryDialog;
import com.minovex.ui.widget.CommonBottomBarView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * The start: the stub server, then the manifest's launcher intent through SplashActivity to
 * MainActivity with the library's categories loaded from the server. Each screen reached is saved
 * as target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    static final String PACKAGE = "com.tapgames.coloringtap";

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
        ContentServer.applySystemProperties();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /** Idles the main looper (and lets background threads run) until done says so or time is up. */
    public static boolean idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The next activity the given one started, waiting for it up to 20 s. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 20000);
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next[0]);
        return next[0];
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow(), name);
    }

    /** Draws the window's decor view into a bitmap and writes target/screens/name.png. */
    public static void screenshot(Window window, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // a window shown just now is laid out first
        View decor = window.getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    /**
     * Makes the user a subscriber, as test code alone may: the billing stand-in owns a monthly
     * subscription and the app reads its purchases again.
     */
    public static void subscribe() throws Exception {
        TestPurchases.subscribe(BillingManager2.SKU_MONTH);
        App.getInstance().initPayment();
        assertTrue("not a subscriber", idleUntil(PbnBilling::isVip, 10000));
    }

    /**
     * Serves abtest.json with each key set to its value (pairs of key and value) until
     * ContentServer.setAbTestResponse(null) or the server stops.
     */
    public static void serveAb(String... keysAndValues) throws Exception {
        String data = new String(Files.readAllBytes(new File(ContentServer.defaultDataDir(), "abtest.json").toPath()),
                StandardCharsets.UTF_8).replace("@BASE@", ContentServer.getBaseUrl());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String pair = "\"" + keysAndValues[i] + "\": \"\\w*\"";
            assertTrue(keysAndValues[i], Pattern.compile(pair).matcher(data).find());
            data = data.replaceFirst(pair, "\"" + keysAndValues[i] + "\": \"" + keysAndValues[i + 1] + "\"");
        }
        ContentServer.setAbTestResponse("{\"status\":{\"code\":0,\"message\":\"\"},\"data\":" + data + "}");
    }

    /** The library's category tab titles shown on the main screen (empty until loaded). */
    public static String tabTitles(Activity main) {
        SmartTabLayout tabs = main.findViewById(R.id.tableLayout);
        ViewGroup strip = tabs == null ? null : (ViewGroup) tabs.getChildAt(0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            TextView title = strip.getChildAt(i).findViewById(R.id.normal_tv);
            sb.append(i > 0 ? "," : "").append(title == null ? "?" : title.getText());
        }
        return sb.toString();
    }

    /** The first view under root (root included, depth first) that test accepts, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Predicate<View> test) {
        if (root == null) {
            return null;
        }
        if (test.test(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), test);
                if (v != null) {
                    return (T) v;
                }
            }
        }
        return null;
    }

    /** Whether a shown ImageView inside a RecyclerView under view holds a bitmap. */
    static boolean showsBitmap(View view) {
        if (view instanceof ImageView && view.isShown()
                && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
                if (p instanceof RecyclerView) {
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsBitmap(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Builds SplashActivity for the intent and returns the intent it goes on with. */
    static Intent splashNext(Intent launch, String screen) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = nextStarted(splash);
        screenshot(splash, screen);
        assertTrue(splash.isFinishing());
        return next;
    }

    static Intent splashIntent(String action, Uri data) {
        Intent intent = new Intent(action, data);
        intent.setClassName(PACKAGE, SplashActivity.class.getName());
        return intent;
    }

    @Test
    public void launcherStartsSplashThenMainWithServedCategories() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(PACKAGE);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Intent next = splashNext(launch, "1-splash");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleUntil(() -> tabTitles(main).contains("Mandala"), 20000);
        // for the picture only: give the first page's thumbnails time to arrive
        idleUntil(() -> showsBitmap(main.findViewById(R.id.rootLayout)), 10000);
        screenshot(main, "2-main");

        CommonBottomBarView bottomBar = main.findViewById(R.id.tabLayout);
        assertEquals(MainPageTabItems.getCount(), bottomBar.getTabCount());
        assertTrue(bottomBar.getTabCount() >= 3);
        assertEquals(MainPageTabItems.indexOf(MainPageTabItems.MainPageType.PageType_Library),
                bottomBar.getSelectedIndex());
        // categories.json: New, Animals, Nature, Mandala; the bonus tab goes in at position 3
        assertEquals("New,Animals,Nature," + main.getString(R.string.pbn_title_cate_bonus) + ",Mandala",
                tabTitles(main));
    }

    /**
     * Where consent is required (an EU SIM) and was never given, the splash opens the GDPR screen;
     * Accept saves the consent and opens the main screen, and the next start skips the screen.
     */
    @Test
    public void gdprScreenComesFirstWhereConsentIsRequired() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("de");
        assertTrue(GdprUtils.isConsentRequired());
        assertEquals(-1, GdprUtils.getUserState());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(PACKAGE);
        Intent next = splashNext(launch, "gdpr-1-splash");
        assertEquals(GdprActivity.class.getName(), next.getComponent().getClassName());

        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class, next).setup().get();
        screenshot(gdpr, "gdpr-2-gdpr");
        assertFalse("analytics on before the user chose", PbnAnalyze.isAnalyticsEnabled());
        assertTrue(gdpr.findViewById(R.id.cv_accept).performClick());
        assertTrue(PbnAnalyze.isAnalyticsEnabled());
        Intent main = nextStarted(gdpr);
        assertTrue(gdpr.isFinishing());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, GdprUtils.getUserState());
        assertTrue(GdprUtils.isGdprShown());

        // consent given: a second start goes straight to the main screen
        assertEquals(MainActivity.class.getName(), splashNext(launch, "gdpr-3-splash").getComponent().getClassName());
    }

    /**
     * An A/B config the app cannot parse holds the splash on the retry dialog; "try again" fetches
     * it again and, once it parses, the start goes on to the main screen.
     */
    @Test
    public void unparsableAbConfigShowsRetryDialog() throws Exception {
        ContentServer.setAbTestResponse("<html>not a config</html>");
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(PACKAGE);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            assertTrue("no retry dialog", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AbTestRetryDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 20000));
            Dialog retry = ShadowDialog.getLatestDialog();
            screenshot(retry.getWindow(), "abtest-1-retry");
            idleUntil(() -> false, 500);
            assertNull(shadowOf(splash).getNextStartedActivity());

            ContentServer.setAbTestResponse(null);
            assertTrue(retry.findViewById(R.id.tv_try_again).performClick());
            assertFalse(retry.isShowing());
            Intent next = nextStarted(splash);
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            ContentServer.setAbTestResponse(null);
        }
    }

    /** The evening notification's intent opens the main screen marked as coming from it. */
    @Test
    public void notificationLaunchOpensMainFromNotification() throws Exception {
        Intent next = splashNext(splashIntent("notifyNight", null), "notify-1-splash");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(MainActivity.EXTRA_FROM_NOTIFICATION, -1));
        assertFalse(next.hasExtra(MainActivity.EXTRA_DEEPLINK));
    }
}
