package com.minovex.business.color;

import static com.minovex.StartTest.find;
import static com.minovex.StartTest.idleUntil;
import static com.minovex.StartTest.nextStarted;
import static com.minovex.StartTest.serveAb;
import static com.minovex.StartTest.subscribe;
import static com.minovex.StartTest.screenshot;
import static org.junit.Assert.assertArrayEquals;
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
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestPurchases;
import com.minovex.account.sync.BonusSyncManager;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.FinishColoringActivity;
import com.minovex.business.color.draw.bitmaptask.ContinueDialog;
import com.minovex.business.main.MainPageTabItems;
import com.minovex.ui.dialog.BottomConfirmDialog;
import com.minovex.business.color.draw.dialog.QuotesBottomDialog;
import com.minovex.business.color.draw.replay.ColorViewMediator;
import com.minovex.ui.dialog.ExitConfirmDialog;
import com.minovex.business.color.widget.ColorSelectionView;
import com.minovex.business.main.MainActivity;
import com.minovex.business.pay.TipCounter;
import com.minovex.business.self.SelfJobsTest;
import com.minovex.business.self.login.FirebaseLoginManager;
import com.minovex.business.splash.SplashActivity;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.data.LocalDataModel;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The colouring jobs as a user does them: the library's first picture (p01, 6x6 tiles, three
 * colours of twelve areas each: served by stubs/server-data and bundled in assets/locald) opened
 * from the main screen, coloured, hinted, left and reopened, finished.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorJobsTest {

    static final String PIC = "p01";
    /** The areas of each colour of p01 (pictures.json "plans"). */
    static final int[][] AREAS = {
            {1, 4, 9, 12, 14, 17, 19, 22, 27, 30, 32, 35},
            {2, 5, 7, 10, 15, 18, 20, 23, 25, 28, 33, 36},
            {3, 6, 8, 11, 13, 16, 21, 24, 26, 29, 31, 34}};

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
        ContentServer.applySystemProperties();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /** Saved work lives in a folder outside the sandbox (the app's fallback storage): start clean. */
    @Before
    public void forgetWork() {
        ColorWorkStore.deleteAllCaches(PIC);
    }

    /** Closes the colouring screens a test opened (an open one makes the library ignore its picture). */
    @After
    public void closeScreens() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<?> c = OPENED.get(i);
            if (!c.get().isDestroyed() && !(c.get() instanceof MainActivity) && !(c.get() instanceof SplashActivity)) {
                c.pause().stop().destroy();
            }
        }
        OPENED.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final List<ActivityController<?>> OPENED = new ArrayList<>();

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(c);
        return c.get();
    }

    // ---- jobs ----

    /** A tap on a library cell opens the colouring screen, which loads the picture. */
    @Test
    public void tapInLibraryOpensPictureForColouring() throws Exception {
        MainActivity main = startMain();
        Intent open = tapFirstCell(main);
        assertEquals(ColorDrawActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PIC, open.getStringExtra("id"));
        assertEquals("New", open.getStringExtra("cate_name"));
        assertNotNull(open.getStringExtra("enter_trans_bitmap"));

        ColorDrawActivity draw = load(open);
        FillColorImageView fiv = draw.findViewById(R.id.fillColorImageView);
        assertEquals(36, fiv.getTotalStepCnt());
        assertEquals(0, fiv.getFinishStepCnt());
        assertEquals(3, fiv.getBlockCount());
        ColorSelectionView palette = draw.findViewById(R.id.colorSelectionView);
        assertEquals(3, palette.getData().size());
        // each palette cell is drawn in its colour; the banner sits in the screen's own container
        for (int i = 0; i < 3; i++) {
            assertEquals(Color.parseColor(palette.getData().get(i).colorHex), cellColour(draw, i));
        }
        ViewGroup banner = draw.findViewById(R.id.adBanner);
        assertTrue("no banner", idleUntil(() -> banner.isShown() && banner.getChildCount() > 0, 15000));
        screenshot(draw, "color-1-loaded");
        assertEquals("the picture (1024 px) starts centred", 512f, fiv.getCenter().y, 1f);
    }

    /** A subscriber's colouring page shows no banner, and leaving it shows no full-screen ad. */
    @Test
    public void subscriberColouringPageShowsNoBanner() throws Exception {
        try {
            MainActivity main = startMain();
            subscribe();
            ViewGroup banner = load(tapFirstCell(main)).findViewById(R.id.adBanner);
            assertFalse("a banner for a subscriber", idleUntil(() -> banner.getChildCount() > 0, 5000));
            PlainAds.LOG.clear();
            closeScreens();
            assertTrue("an ad on leaving: " + PlainAds.LOG, PlainAds.LOG.isEmpty());
        } finally {
            TestPurchases.reset();
        }
    }

    /**
     * Taps fill the selected colour's areas and leave others; a finished colour leaves the
     * palette, the next is selected and the percent shown moves.
     */
    @Test
    public void tapsFillSelectedColourAndFinishedColourMovesOn() throws Exception {
        ColorDrawActivity draw = load(tapFirstCell(startMain()));
        FillColorImageView fiv = draw.findViewById(R.id.fillColorImageView);
        assertEquals(Integer.valueOf(0), fiv.getSelectedBlockNo());
        firstTouch(fiv);

        tapArea(fiv, AREAS[1][0]); // wrong colour
        assertEquals(0, fiv.getFinishStepCnt());
        assertNotNull("a wrong area stays open", fiv.getBlockScreenPoint(AREAS[1][0]));
        Field mediator = ColorDrawActivity.class.getDeclaredField("fillController");
        mediator.setAccessible(true);
        assertFalse("a wrong tap left the palette locked", ((ColorViewMediator) mediator.get(draw)).isTouchLocked());

        for (int i = 0; i < 6; i++) {
            tapArea(fiv, AREAS[0][i]);
        }
        assertEquals(6, fiv.getFinishStepCnt());
        assertEquals(6, fiv.getFillCompleteCount(0));
        screenshot(draw, "color-2-partly");

        for (int i = 6; i < 12; i++) {
            tapArea(fiv, AREAS[0][i]);
        }
        idleUntil(() -> Integer.valueOf(1).equals(fiv.getSelectedBlockNo()), 5000);
        assertEquals(12, fiv.getFinishStepCnt());
        assertEquals(Integer.valueOf(1), fiv.getSelectedBlockNo());
        assertEquals("33%", ((TextView) draw.findViewById(R.id.tv_percent)).getText().toString());
        ColorSelectionView palette = draw.findViewById(R.id.colorSelectionView);
        assertTrue(idleUntil(() -> palette.getData().size() == 2, 3000));
    }

    /**
     * On a fresh install the hints button slides in once seven colours have been picked
     * (the first pick is automatic); it shows the hints left (a new user has none: hints come from
     * rewards and purchases); a hint uses one and zooms to an open area of the selected colour;
     * with none left a tap goes the rewarded-video way and uses nothing.
     */
    @Test
    public void hintUsesOneAndZoomsToOpenArea() throws Exception {
        assertEquals(0, TipCounter.getTotalTipCount());
        TipCounter.addTips(2, false); // as a rewarded video or a purchase gives them
        ColorDrawActivity draw = load(tapFirstCell(startMain()));
        FillColorImageView fiv = draw.findViewById(R.id.fillColorImageView);
        View tips = draw.findViewById(R.id.tipsView);
        TextView count = tips.findViewById(R.id.tv_num);
        assertEquals("2", count.getText().toString());
        RecyclerView palette = ((ColorSelectionView) draw.findViewById(R.id.colorSelectionView)).getRecyclerView();
        for (int pick = 1; pick < 7; pick++) {
            assertFalse("shown after " + pick + " picks", tips.isShown());
            assertTrue(palette.getChildAt(pick % 2).performClick());
            idleUntil(() -> false, 300);
        }
        assertTrue("no hints button", idleUntil(() -> frame(draw.getWindow().getDecorView()) && tips.isShown(), 3000));

        float scale = fiv.getScale();
        assertTrue(tips.performClick());
        idleUntil(() -> false, 1500);
        assertEquals(1, TipCounter.getTotalTipCount());
        assertEquals("1", count.getText().toString());
        assertTrue("the hint zooms in", fiv.getScale() > scale);
        screenshot(draw, "color-3-hint");

        assertTrue(TipCounter.consumeTip());
        float zoomed = fiv.getScale();
        assertTrue(tips.performClick());
        idleUntil(() -> false, 1500);
        assertEquals(0, TipCounter.getTotalTipCount());
        assertEquals(zoomed, fiv.getScale(), 0.001f);
    }

    /** Back saves the fills; opening the picture again brings them back. */
    @Test
    public void backSavesProgressAndReopenRestoresIt() throws Exception {
        MainActivity main = startMain();
        Intent open = tapFirstCell(main);
        ColorDrawActivity draw = load(open);
        FillColorImageView fiv = draw.findViewById(R.id.fillColorImageView);
        firstTouch(fiv);
        for (int i = 0; i < 5; i++) {
            tapArea(fiv, AREAS[0][i]);
        }
        assertEquals(5, fiv.getFinishStepCnt());
        assertTrue("fills not autosaved", idleUntil(() -> saved() == 5, 5000));
        draw.onBackPressed();
        // a first leave asks first
        press(ExitConfirmDialog.class, R.id.tv_leave);
        assertTrue(idleUntil(() -> ColorCachePaths.executedFile(PIC).exists() && draw.isFinishing(), 10000));

        closeScreens();
        ColorDrawActivity again = load(tapFirstCell(main));
        FillColorImageView fiv2 = again.findViewById(R.id.fillColorImageView);
        assertEquals(5, fiv2.getFinishStepCnt());
        assertNull(fiv2.getBlockScreenPoint(AREAS[0][0]));
        screenshot(again, "color-4-reopened");
    }

    /**
     * Leaving the screen any other way (home, a call) saves on stop; with the autosave
     * switch (switch_backup) off, fills are only written then. Reopening restores them.
     */
    @Test
    public void stopSavesProgressAndReopenRestoresIt() throws Exception {
        serveAb("switch_backup", "0");
        try {
            MainActivity main = startMain();
            ColorDrawActivity draw = load(tapFirstCell(main));
            FillColorImageView fiv = draw.findViewById(R.id.fillColorImageView);
            firstTouch(fiv);
            for (int i = 0; i < 3; i++) {
                tapArea(fiv, AREAS[0][i]);
            }
            assertEquals("autosave is off", 0, saved());
            OPENED.get(OPENED.size() - 1).pause().stop();
            assertTrue("not saved on stop", idleUntil(() -> saved() == 3, 5000));
            closeScreens();
            FillColorImageView again = load(tapFirstCell(main)).findViewById(R.id.fillColorImageView);
            assertEquals(3, again.getFinishStepCnt());
        } finally {
            ContentServer.setAbTestResponse(null);
        }
    }

    /**
     * The last area opens the finish page; with its A/B switches on it shows the quote, the
     * day's rank and the hint the picture earned; download (with the quote) saves a PNG to
     * Pictures/PaintByNumber, share sends it, the replay button replays the fills, continue leaves
     * the page.
     */
    @Test
    public void completingPictureOpensFinishPage() throws Exception {
        // the finish page's A/B switches on: quotes, today's rank, a hint for finishing
        serveAb("quotes", "on", "dayrank", "on", "finishPageExtraHints", "on");
        Intent finish;
        try {
            finish = complete(load(tapFirstCell(startMain())));
        } finally {
            ContentServer.setAbTestResponse(null);
        }
        assertEquals("a hint for finishing", 1, TipCounter.getPaidTipCount());
        finish.putExtra("quotes", "Colour every day"); // none of the fixtures has a quote
        FinishColoringActivity page = open(FinishColoringActivity.class, finish);
        FillColorImageView replay = page.findViewById(R.id.fillColorImageView);
        // the replay starts once the picture has been on screen, and fills area after area
        idleUntil(() -> frame(page.getWindow().getDecorView()) && false, 3000);
        assertTrue("no replay", idleUntil(() -> frame(page.getWindow().getDecorView())
                && replayed(replay, 15, 15, 0xF2C14E) && replayed(replay, 47, 15, 0xF78154)
                && replayed(replay, 79, 15, 0x4D9078), 15000));
        // the replay button (added after the picture) replays the fills in order from the uncoloured picture
        ViewGroup box = page.findViewById(R.id.containerFIV);
        assertTrue(idleUntil(() -> box.getChildCount() > 2 && box.getChildAt(2).isShown(), 10000));
        assertTrue(box.getChildAt(2).performClick());
        assertTrue("replay not from the uncoloured picture", idleUntil(() -> replayed(replay, 15, 15, 0xF2C14E)
                && replayed(replay, 79, 15, 0xFFFFFF), 5000));
        assertTrue(idleUntil(() -> replayed(replay, 79, 15, 0x4D9078), 5000));
        assertTrue(idleUntil(() -> page.findViewById(R.id.vHintsTip).isShown(), 10000));
        assertTrue(((TextView) page.findViewById(R.id.curDayRecord)).getText().toString()
                .startsWith("You finished 1 pictures today"));
        screenshot(page, "color-5-finish");

        assertTrue(idleUntil(() -> page.findViewById(R.id.container_quotes).isShown(), 5000));
        // with a quote, download and share first ask: with the quote or plain
        downloadAndShare(page, page.findViewById(R.id.fDownload), R.id.btn_quotes, PIC + "_q.png",
                page.findViewById(R.id.fShare), R.id.btn_normal);

        // p01 is in no default category: continue leaves the page back to where it was opened (after the exit ad, if one is due)
        assertTrue(page.findViewById(R.id.tvContinue).performClick());
        assertTrue(idleUntil(() -> {
            PlainAds.closeAll();
            return frame(page.getWindow().getDecorView()) && page.isFinishing();
        }, 5000));
    }

    /**
     * In My Works a finished picture's dialog shares, downloads and restarts it (the fills
     * are cleared and the picture opens again); a started picture's dialog continues and deletes it.
     */
    @Test
    public void myWorksDialogRestartsDownloadsSharesContinuesDeletes() throws Exception {
        MainActivity main = startMain();
        complete(load(tapFirstCell(main)));
        closeScreens();
        main.selectTabWithState(MainPageTabItems.indexOf(MainPageTabItems.MainPageType.PagetType_MyWorks), false);

        ContinueDialog done = artworkDialog(main);
        downloadAndShare(main, done.findViewById(R.id.bottom_1), 0, PIC + ".png", done.findViewById(R.id.tv_center), 0);
        assertTrue(done.findViewById(R.id.bottom_0).performClick()); // restart, asked first
        press(BottomConfirmDialog.class, R.id.card_btn);
        ColorDrawActivity draw = load(afterAd(main));
        assertEquals(0, saved());
        FillColorImageView fiv = draw.findViewById(R.id.fillColorImageView);
        assertEquals(0, fiv.getFinishStepCnt());
        tapArea(fiv, AREAS[0][0]);
        assertTrue(idleUntil(() -> saved() == 1, 5000));
        closeScreens();

        ContinueDialog started = artworkDialog(main);
        assertTrue(started.findViewById(R.id.tv_center).performClick()); // continue
        assertEquals(1, ((FillColorImageView) load(afterAd(main)).findViewById(R.id.fillColorImageView))
                .getFinishStepCnt());
        closeScreens();
        assertTrue(artworkDialog(main).findViewById(R.id.bottom_1).performClick()); // delete, asked first
        press(BottomConfirmDialog.class, R.id.card_btn);
        assertTrue(idleUntil(() -> firstWork(main) == null, 5000));
        assertEquals(0, saved());
    }

    /**
     * Signed in, a started and a finished picture (each with its picture), the hint finishing
     * earned and a claimed bonus link go to the server (what is saved while it is unreachable stays
     * queued and goes out once it is back); signed out, a new install signed in again gets them back,
     * the works shown with the pictures the server kept; another account gets only the starting data.
     */
    @Test
    public void signedInWorkAndHintsComeBackOnANewInstall() throws Exception {
        ColorWorkStore.deleteAllCaches("p02");
        serveAb("finishPageExtraHints", "on");
        MainActivity main = startMain();
        ContentServer.setAbTestResponse(null);
        int myWorks = MainPageTabItems.indexOf(MainPageTabItems.MainPageType.PagetType_MyWorks);
        main.selectTabWithState(myWorks, false);
        SelfJobsTest.signIn(SelfJobsTest.openLogin(main), R.id.cvGoogle);
        main.selectTabWithState(MainPageTabItems.indexOf(MainPageTabItems.MainPageType.PageType_Library), false);
        View[] cell = new View[1];
        assertTrue(idleUntil(() -> (cell[0] = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.rootLayout
                && v.isShown() && v.hasOnClickListeners()
                && find(v, i -> "p02_gallery".equals(i.getTransitionName())) != null)) != null, 20000));
        assertTrue(cell[0].performClick());
        ColorDrawActivity draw = load(afterAd(main));
        String server = ColorImageRepo.baseUrl;
        ColorImageRepo.baseUrl = "http://" + ContentServer.HOST + ":1"; // the server is unreachable
        FillColorImageView fiv = draw.findViewById(R.id.fillColorImageView);
        firstTouch(fiv);
        tapArea(fiv, 1); // p02's first colour has one area
        draw.onBackPressed();
        press(ExitConfirmDialog.class, R.id.tv_leave);
        assertTrue(idleUntil(draw::isFinishing, 10000));
        java.util.concurrent.CompletableFuture<Boolean> sent = new java.util.concurrent.CompletableFuture<>();
        BonusSyncManager.getInstance().checkBonus(sent::complete); // the app's retry
        assertFalse("sent with the server down", sent.get(20, java.util.concurrent.TimeUnit.SECONDS));
        ColorImageRepo.baseUrl = server;
        closeScreens();
        Thread claim = new Thread(() -> ColorImageRepo.getInstance().loadRemoteBonus("gift01", 0)); // a bonus link
        claim.start();
        claim.join();
        complete(load(tapFirstCell(main)));
        closeScreens();
        byte[] coloured = java.nio.file.Files.readAllBytes(ColorCachePaths.resolveThumbFile("p02").toPath());
        assertTrue("queue not sent", idleUntil(() -> ColorImageRepo.getInstance().getDatabase().getSyncUpTaskDao()
                .getAll().isEmpty(), 10000));
        assertEquals("the account's 3 and one for finishing", 4, TipCounter.getPaidTipCount());
        int progress = LocalDataModel.INSTANCE.getById("p02").get(0).getProgress();

        signInOnANewInstall(main, myWorks);
        // each work's tile shows the picture the server kept (a picture that failed shows an icon)
        java.util.function.Predicate<String> shown = id -> find(main.findViewById(R.id.rv_mywork), v -> (id + "_mywork")
                .equals(v.getTransitionName()) && ((ImageView) v).getDrawable() instanceof BitmapDrawable) != null;
        assertTrue("works not back", idleUntil(() -> shown.test("p01") && shown.test("p02"), 10000));
        screenshot(main, "color-7-synced-back");
        try (okhttp3.Response kept = ColorImageRepo.getInstance().getHttpClient().newCall(new okhttp3.Request.Builder()
                .url(LocalDataModel.INSTANCE.getById("p02").get(0).getArtifact()).build()).execute()) {
            assertArrayEquals(coloured, kept.body().bytes());
        }
        assertEquals(progress, LocalDataModel.INSTANCE.getById("p02").get(0).getProgress());
        assertEquals(2, LocalDataModel.INSTANCE.getById("p01").get(0).getState());
        assertEquals(4, TipCounter.getPaidTipCount());
        assertTrue("link not claimed", ColorImageRepo.getInstance().isImgSaved("gift01").blockingFirst());

        // another Google account of the device, on another install
        main.getSharedPreferences("stub_google_sign_in", 0).edit().clear().commit();
        signInOnANewInstall(main, myWorks);
        assertEquals(2, LocalDataModel.INSTANCE.getById("p03").get(0).getState()); // sync.json's
        assertTrue(LocalDataModel.INSTANCE.getById("p02").isEmpty());
        assertFalse(ColorImageRepo.getInstance().isImgSaved("gift01").blockingFirst());
        assertEquals(3, TipCounter.getPaidTipCount());
        LocalDataModel.INSTANCE.deleteAll(); // later tests start without these works
    }

    /** Logs out, clears the app's data and works as on a new install, and signs in again from My Works. */
    private static void signInOnANewInstall(MainActivity main, int myWorks) throws Exception {
        FirebaseLoginManager.logout();
        Thread wipe = new Thread(() -> ColorImageRepo.getInstance().getDatabase().clearAllTables());
        wipe.start();
        wipe.join();
        LocalDataModel.INSTANCE.deleteAll();
        ColorWorkStore.deleteAllCaches("p01");
        ColorWorkStore.deleteAllCaches("p02");
        main.getSharedPreferences("pref_utils", 0).edit().clear().commit();
        assertEquals(0, TipCounter.getPaidTipCount());
        main.selectTabWithState(myWorks, false);
        shadowOf(Looper.getMainLooper()).idle();
        SelfJobsTest.signIn(SelfJobsTest.openLogin(main), R.id.cvGoogle);
    }

    // ---- helpers ----

    /** The screen main opens once the user has closed the interstitial the opening may show first. */
    static Intent afterAd(MainActivity main) throws Exception {
        idleUntil(() -> false, 1000);
        PlainAds.closeAll();
        return nextStarted(main);
    }

    /** Opens the artwork dialog of the first work in My Works. */
    static ContinueDialog artworkDialog(MainActivity main) throws Exception {
        assertTrue("no work", idleUntil(() -> firstWork(main) != null, 10000));
        Thread.sleep(1000); // My Works takes one tap a second
        assertTrue(firstWork(main).performClick());
        assertTrue("no artwork dialog", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ContinueDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return (ContinueDialog) ShadowDialog.getLatestDialog();
    }

    static View firstWork(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rv_mywork);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View card = list.getChildAt(i).findViewById(R.id.cardView);
            if (card != null && card.isShown()) {
                return card;
            }
        }
        return null;
    }

    /** Colours the whole picture; returns the intent of the finish page it opens. */
    static Intent complete(ColorDrawActivity draw) throws Exception {
        FillColorImageView fiv = draw.findViewById(R.id.fillColorImageView);
        firstTouch(fiv);
        for (int b = 0; b < 3; b++) {
            int block = b;
            idleUntil(() -> Integer.valueOf(block).equals(fiv.getSelectedBlockNo()), 5000);
            for (int area : AREAS[b]) {
                tapArea(fiv, area);
            }
        }
        assertEquals(36, fiv.getFinishStepCnt());
        Intent finish = nextStarted(draw);
        assertEquals(FinishColoringActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(PIC, finish.getStringExtra("id"));
        return finish;
    }

    /**
     * Download saves the picture as name in Pictures/PaintByNumber; share starts a send of it. A
     * choice other than 0 is the button to press in the sheet that asks first.
     */
    static void downloadAndShare(Activity a, View download, int downloadChoice, String name, View share,
            int shareChoice) throws Exception {
        File folder = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "PaintByNumber");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        assertTrue(download.performClick());
        if (downloadChoice != 0) {
            press(QuotesBottomDialog.class, downloadChoice);
        }
        assertTrue("no picture saved", idleUntil(() -> new File(folder, name).length() > 0, 5000));
        assertEquals(a.getString(R.string.pbn_toast_img_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(share.performClick());
        if (shareChoice != 0) {
            press(QuotesBottomDialog.class, shareChoice);
        }
        Intent send = nextStarted(a);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Presses the button of the dialog of the given type once it shows. */
    static void press(Class<?> dialog, int button) throws Exception {
        assertTrue(idleUntil(() -> dialog.isInstance(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(button).performClick());
    }

    /** How many fills of the picture are saved. */
    static int saved() {
        java.util.List<?> tasks = ColorWorkStore.loadBlocks(PIC);
        return tasks == null ? 0 : tasks.size();
    }

    /** The colour drawn in palette cell i, beside its number. */
    static int cellColour(Activity a, int i) {
        View cell = ((ColorSelectionView) a.findViewById(R.id.colorSelectionView)).getRecyclerView().getChildAt(i);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        View decor = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        return shot.getPixel(at[0] + cell.getWidth() * 3 / 10, at[1] + cell.getHeight() / 2);
    }



    static MainActivity startMain() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tapgames.coloringtap");
        SplashActivity splash = open(SplashActivity.class, launch);
        return open(MainActivity.class, nextStarted(splash));
    }

    /** Taps the library's first picture and returns the intent the tap starts. */
    static Intent tapFirstCell(MainActivity main) throws Exception {
        View[] cell = new View[1];
        assertTrue("no picture in the library",
                idleUntil(() -> (cell[0] = firstCell(main.getWindow().getDecorView())) != null, 20000));
        assertTrue(cell[0].performClick());
        return nextStarted(main);
    }

    static View firstCell(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) view;
            for (int i = 0; i < rv.getChildCount(); i++) {
                View cell = rv.getChildAt(i).findViewById(R.id.rootLayout);
                if (cell != null && cell.isShown() && cell.hasOnClickListeners()) {
                    return cell;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View c = firstCell(((ViewGroup) view).getChildAt(i));
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Starts the colouring screen for the intent and waits until its first colour is selected. */
    static ColorDrawActivity load(Intent open) throws Exception {
        ColorDrawActivity draw = open(ColorDrawActivity.class, open);
        FillColorImageView fiv = draw.findViewById(R.id.fillColorImageView);
        assertTrue("picture not loaded", idleUntil(() -> ready(fiv), 20000));
        return draw;
    }

    /** Whether the replay has painted the picture's pixel x,y (an area centre) in the colour rgb. */
    static boolean replayed(FillColorImageView fiv, int x, int y, int rgb) {
        Bitmap painted = fiv.getEditedBitmap();
        return painted != null && (painted.getPixel(x, y) & 0xffffff) == rgb;
    }

    /** Whether the picture is on screen with a colour selected (the engine's data is read as it fills in). */
    static boolean ready(FillColorImageView fiv) {
        try {
            return frame(fiv) && fiv.hasMachine() && fiv.getTotalStepCnt() > 0 && fiv.getSelectedBlockNo() != null
                    && fiv.getBlockScreenPoint(1) != null || fiv.getFinishStepCnt() > 0;
        } catch (NullPointerException stillLoading) {
            return false;
        }
    }

    /** The screen's first touch only closes the first-touch guide. */
    static void firstTouch(FillColorImageView fiv) throws Exception {
        int filled = fiv.getFinishStepCnt();
        tap(fiv, 1, 1);
        assertEquals(filled, fiv.getFinishStepCnt());
    }

    static void tapArea(FillColorImageView fiv, int area) throws Exception {
        frame(fiv);
        float[] p = fiv.getBlockScreenPoint(area);
        assertNotNull("area " + area + " is not open", p);
        tap(fiv, p[0], p[1]);
    }

    static void tap(View v, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        idleUntil(() -> false, 500);
    }

    /** Draws the view as a frame on screen would (the fill view maps areas with its draw matrix). */
    static boolean frame(View v) {
        if (v.getWidth() > 0 && v.getHeight() > 0) {
            v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        return true;
    }
}
