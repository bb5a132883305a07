package com.minovex.business.library;

import static com.minovex.StartTest.find;
import static com.minovex.StartTest.idleUntil;
import static com.minovex.StartTest.nextStarted;
import static com.minovex.StartTest.screenshot;
import static com.minovex.StartTest.serveAb;
import static com.minovex.StartTest.tabTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.claim.DailyRewardState;
import com.minovex.business.freeHint.HintListenerHub;
import com.minovex.business.library.bonus.DeeplinkManager;
import com.minovex.business.library.gallery.GalleryItemViewHolder;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.business.freeHint.plan_a.PlanAActivity;
import com.minovex.business.pay.ShopActivity;
import com.minovex.business.setting.SettingsPrefs;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.decoder.ImgEntityDecoder;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.data.repository.CategoryRepository;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.business.news.NewsFragment;
import com.minovex.business.packs.JigsawActivity;
import com.minovex.business.packs.UnlockPopup;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.data.pack.PackRepository;
import com.minovex.data.LocalDataModel;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.business.CdnConfig;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.library.base.PrefUtils;
import com.minovex.ui.dialog.BonusClaimDialog;
import com.minovex.ui.dialog.DuplicateClaimDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.minovex.business.library.banner.LibraryBanner;
import com.minovex.business.main.MainActivity;
import com.minovex.business.main.MainPageTabItems;
import com.minovex.business.splash.DeeplinkJumpActivity;
import com.minovex.business.splash.SplashActivity;
import com.minovex.stubserver.ContentServer;
import com.minovex.stubads.PlainAds;
import com.minovex.ui.widget.CommonBottomBarView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tapgames.coloringtap.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The browsing jobs as a user does them, from the launcher through SplashActivity into
 * MainActivity against the stub content server: the library's category pages, the bonus tab's
 * link claim, the daily gift, the news list and the jigsaw pack. Screens go to target/screens/lib-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowsingJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ContentServer.start();
        ContentServer.applySystemProperties();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    /**
     * The app's singletons outlive a test in this JVM: the database, the pack and category
     * repositories and the content URL are set back to a first start.
     */
    @Before
    public void freshStart() throws Exception {
        ColorImageRepo.baseUrl = CdnConfig.getFirstUrl();
        Thread clear = new Thread(() -> ColorImageRepo.getInstance().getDatabase().clearAllTables());
        clear.start();
        clear.join(10000);
        for (String id : new String[]{"p01", "p04", "p09", "p11", "p12"}) {
            LocalDataModel.INSTANCE.deleteById(id);
            ColorWorkStore.deleteWorkData(id);
        }
        java.lang.reflect.Field packs = PackRepository.class.getDeclaredField("instance");
        packs.setAccessible(true);
        packs.set(null, null);
        java.lang.reflect.Field categories = CategoryRepository.class.getDeclaredField("instance");
        categories.setAccessible(true);
        categories.set(null, null);
    }

    // ------------------------------------------------------------------ jobs

    /** Library: a tab per category, a 2-column page per category, a tap opens the picture, the banner shows. */
    @Test
    public void libraryBrowsesCategoriesAndOpensPicture() throws Exception {
        MainActivity main = launch(null);
        assertTrue(idleUntil(() -> tabTitles(main).contains("Mandala"), 20000));
        assertEquals("New,Animals,Nature," + main.getString(R.string.pbn_title_cate_bonus) + ",Mandala",
                tabTitles(main));
        RecyclerView newPage = shownGrid(main, 12);
        assertNotNull("no 'New' grid of 12", newPage);
        assertEquals(2, ((GridLayoutManager) newPage.getLayoutManager()).getSpanCount());

        LibraryBanner banner = main.findViewById(R.id.bannerLayout);
        ViewPager pages = find(banner, ViewPager.class::isInstance);
        assertTrue(pages.getAdapter().getCount() >= 1);
        screenshot(main, "lib-1-library");

        // second category: Animals has 5 pictures
        ViewGroup strip = (ViewGroup) ((SmartTabLayout) main.findViewById(R.id.tableLayout)).getChildAt(0);
        assertTrue(strip.getChildAt(1).performClick());
        RecyclerView animals = shownGrid(main, 5);
        assertNotNull("no 'Animals' grid of 5", animals);
        animals.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(main, "lib-2-animals");

        // tap a picture: the colouring page opens
        View first = find(animals, v -> v.getId() == R.id.rootLayout && v.hasOnClickListeners());
        assertTrue(first.performClick());
        Intent draw = nextStarted(main);
        assertEquals("com.minovex.business.color.draw.ColorDrawActivity", draw.getComponent().getClassName());

        // the default gift banner routes to the daily tab
        View page = find(pages, v -> v.isShown() && v.hasOnClickListeners());
        assertTrue(page.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainPageTabItems.indexOf(MainPageTabItems.MainPageType.PageType_Daily),
                ((CommonBottomBarView) main.findViewById(R.id.tabLayout)).getSelectedIndex());

        // closing the main screen drops the library's hint listener
        int listeners = HintListenerHub.getInstance().getListeners().size();
        mainCtl.pause().stop().destroy();
        assertEquals(listeners - 1, HintListenerHub.getInstance().getListeners().size());
    }

    /** Bonus: a bonus link claims its pictures from the server onto the bonus tab; the same link again is a duplicate. */
    @Test
    public void bonusLinkClaimsOnceThenShowsDuplicate() throws Exception {
        Uri link = Uri.parse("cdlxpbn://paint.bynumber?linktype=bonus&linkid=gift01");
        MainActivity main = launch(link);
        assertTrue("no claim result", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BonusClaimDialog
                && hasText(ShadowDialog.getLatestDialog(), "+2"), 20000));
        ShadowDialog.getLatestDialog().dismiss();
        // bonus.json: gift01 brings two pictures, shown on the bonus tab (position 3)
        ViewGroup strip = (ViewGroup) ((SmartTabLayout) main.findViewById(R.id.tableLayout)).getChildAt(0);
        assertTrue(strip.getChildAt(3).performClick());
        RecyclerView bonus = shownGrid(main, 2);
        assertNotNull("bonus tab does not show the 2 claimed pictures", bonus);
        screenshot(main, "lib-3-bonus");

        Dialog first = ShadowDialog.getLatestDialog();
        launch(link);
        assertTrue("no duplicate dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != first
                && ShadowDialog.getLatestDialog() instanceof DuplicateClaimDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
    }

    /** Daily: the first online page makes today's gift; tapping it reveals the picture and marks today claimed. */
    @Test
    public void dailyGiftIsClaimedOncePerDay() throws Exception {
        MainActivity main = launch(null);
        selectBottomTab(main, MainPageTabItems.MainPageType.PageType_Daily);
        View[] gift = new View[1];
        assertTrue("no daily gift", idleUntil(() -> (gift[0] = find(main.getWindow().getDecorView(),
                v -> v.getId() == R.id.ivGiftLarge && v.isShown())) != null, 20000));
        View cell = gift[0];
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        screenshot(main, "lib-4-daily");
        assertNotNull("no month header", find(main.getWindow().getDecorView(), v -> v instanceof TextView
                && v.isShown() && java.util.Arrays.asList(new java.text.DateFormatSymbols(java.util.Locale.US).getMonths())
                        .contains(((TextView) v).getText().toString())));
        assertFalse(DailyRewardState.isClaimedToday());
        View tap = cell;
        // the tap counts once the gift's picture is loaded
        assertTrue("gift never claimed", idleUntil(() -> {
            if (!DailyRewardState.isClaimedToday()) {
                tap.performClick();
            }
            return DailyRewardState.isClaimedToday();
        }, 20000));
        screenshot(main, "lib-5-daily-claimed");
    }

    /** News: not a tab in this config (MainTabConfig); the fragment lists the served news and keeps the ETag. */
    @Test
    public void newsListsServedItemsAndTapOpensLink() throws Exception {
        assertEquals(-1, MainPageTabItems.indexOf(MainPageTabItems.MainPageType.PageType_Activity));
        MainActivity main = launch(null);
        NewsFragment news = new NewsFragment();
        main.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, news).commitNow();
        // as MainPagerAdapter tells its page when it becomes the primary one
        news.onResult(true);
        View[] title = new View[1];
        assertTrue("no news item", idleUntil(() -> (title[0] = find(main.getWindow().getDecorView(),
                v -> v.getId() == R.id.tv_title && v.isShown()
                        && "New pictures every day".contentEquals(((TextView) v).getText()))) != null, 20000));
        assertNotNull(PrefUtils.getString("news_last_etag", null));
        screenshot(main, "lib-6-news");
        View card = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.cardView && v.isShown());
        // taps within a second of the last one count as repeats (Robolectric's clock starts near 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(card.performClick());
        Intent open = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
    }

    /**
     * Jigsaw: with "motiv_Jigsaw" = b the first library page heads with the running pack's
     * countdown (startTime s, duration 30 h), a tap opens the pack; a free piece opens, a piece
     * without access goes through the rewarded ad, a locked piece only tells how to unlock it until
     * enough pictures are finished outside the pack.
     */
    @Test
    public void challengeBannerOpensPackAndAdUnlocksPiece() throws Exception {
        serveAb("motiv_Jigsaw", "b");
        JigsawActivity jigsaw;
        try {
            MainActivity main = launch(null);
            TextView[] countdown = new TextView[1];
            assertTrue("no challenge banner", idleUntil(() -> (countdown[0] = find(main.getWindow().getDecorView(),
                    v -> v.getId() == R.id.tv_challenge && v.isShown()
                            && ((TextView) v).getText().length() > 0)) != null, 20000));
            screenshot(main, "lib-7-challenge");
            // 30 hours from the server's start: "1d 05:59:5x"
            assertTrue(countdown[0].getText().toString(), countdown[0].getText().toString().startsWith("1d 05:59"));
            // New -> Animals -> Nature (New's view is destroyed) -> New: its pictures and the banner come back
            walkTabs(main, 1, 2, 0);
            assertNotNull("'New' empty after coming back", shownGrid(main, 12));
            assertTrue("no challenge banner after coming back", idleUntil(() -> (countdown[0] = find(
                    main.getWindow().getDecorView(), v -> v.getId() == R.id.tv_challenge && v.isShown())) != null, 20000));
            View container = find(main.getWindow().getDecorView(), v -> v.getId() == R.id.challenge_container);
            assertTrue(container.performClick());
            Intent open = nextStarted(main);
            assertEquals(JigsawActivity.class.getName(), open.getComponent().getClassName());
            jigsaw = Robolectric.buildActivity(JigsawActivity.class, open).setup().get();
        } finally {
            ContentServer.setAbTestResponse(null);
        }
        JigsawActivity pack = jigsaw;
        Intent open = pack.getIntent();
        assertTrue("no pieces", idleUntil(() -> pack.getPack() != null
                && pack.findViewById(R.id.piece_3) != null, 20000));
        screenshot(pack, "lib-8-jigsaw");
        // piece 2 (p12) needs 2 pictures coloured: only a toast
        assertTrue(pack.findViewById(R.id.piece_2).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pack.getString(R.string.pbn_jigsaw_paint_to_unlock, 2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pack).getNextStartedActivity());
        // piece 1 (p04, access 10) through the rewarded ad, then it opens for colouring
        int logged = PlainAds.LOG.size();
        assertTrue(pack.findViewById(R.id.piece_1).performClick());
        // the load dialog hands over to the stand-in rewarded ad; watched to the end ("Close"), it rewards
        assertTrue("no rewarded ad", idleUntil(() -> {
            synchronized (PlainAds.LOG) {
                for (String line : PlainAds.LOG.subList(logged, PlainAds.LOG.size())) {
                    if (line.contains("shown")) {
                        return true;
                    }
                }
            }
            return false;
        }, 20000));
        screenshot(pack, "lib-9-rewarded-ad");
        assertNull(shadowOf(pack).getNextStartedActivity());
        PlainAds.closeAll();
        Intent draw = nextStarted(pack);
        assertEquals("com.minovex.business.color.draw.ColorDrawActivity", draw.getComponent().getClassName());
        assertNotNull(ColorImageRepo.getInstance().getImgDetail("p04"));

        // two pictures finished outside the pack unlock piece 2 (p12, 2 needed); piece 3 (p11) needs 3
        assertTrue(finishTwo());
        JigsawActivity again = Robolectric.buildActivity(JigsawActivity.class, open).setup().get();
        assertTrue("piece 3 not locked", idleUntil(() -> again.findViewById(R.id.piece_3) != null
                && again.findViewById(R.id.piece_3).findViewById(R.id.v_lock).isShown(), 20000));
        assertFalse("piece 2 still locked", again.findViewById(R.id.piece_2).findViewById(R.id.v_lock).isShown());

        // every piece coloured (a finished work each): the puzzle finishes, the final picture can be saved
        insertFinishedWorks("p09", "p04", "p12", "p11");
        JigsawActivity done = Robolectric.buildActivity(JigsawActivity.class, open).setup().get();
        // the pack loads off the main thread, so the pieces' fragment (and its button) may come later
        View[] shown = new View[1];
        assertTrue("puzzle never finished", idleUntil(() -> (shown[0] = done.findViewById(R.id.iv_download)) != null
                && shown[0].isShown(), 20000));
        View download = shown[0];
        assertTrue(PackRepository.getInstance().getJigsawPack() == null
                || PackRepository.getInstance().getJigsawPack().isCompleted());
        ImageView finalPic = done.findViewById(R.id.iv_complete);
        assertTrue(finalPic.isShown() && finalPic.getDrawable() != null);
        screenshot(done, "lib-10-jigsaw-finished");
        assertTrue(download.performClick());
        String saved = done.getString(R.string.pbn_toast_img_saved);
        assertTrue("not saved: " + ShadowToast.getTextOfLatestToast(),
                idleUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // share (shown in completed mode) sends the final picture
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(done.findViewById(R.id.iv_share).isShown() && done.findViewById(R.id.iv_share).performClick());
        Intent send = nextStarted(done);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // the share counted toward an achievement, whose popup would come first at the next test's start
        AchieveManager.getInstance().reset();
    }

    /** The jigsaw preview popup: a pack piece unlocked by colouring is offered over the library and opens the pack. */
    @Test
    public void previewPopupOpensPack() throws Exception {
        MainActivity main = launch(null);
        assertTrue(idleUntil(() -> tabTitles(main).contains("Mandala"), 20000));
        // two pictures outside the pack finished: p12 (unlockCount 2) unlocks
        assertTrue(idleUntil(() -> !PackRepository.getInstance().getPictures().isEmpty()
                || finishTwo(), 20000));
        PopupWindow[] popup = new PopupWindow[1];
        assertTrue("no preview popup", idleUntil(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow()) instanceof UnlockPopup && popup[0].isShowing(), 20000));
        View enter = popup[0].getContentView().findViewById(R.id.l_root);
        assertTrue(enter.performClick());
        // the popup slides out (a view animation, advanced as its window draws), then opens the pack
        View root = enter.getRootView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            root.draw(new Canvas(frame));
            return (next[0] = shadowOf(main).getNextStartedActivity()) != null;
        }, 10000);
        Intent open = next[0];
        assertNotNull("preview popup opened nothing", open);
        assertEquals(JigsawActivity.class.getName(), open.getComponent().getClassName());
    }

    /** The continue-drawing prompt: a picture left unfinished in the colouring page is offered again and reopens. */
    @Test
    public void continueDrawPromptReopensPicture() throws Exception {
        // what leaving the colouring page of p01 half done leaves behind: its work, its thumbnail
        // and the changed-id preference
        MyWorkEntity work = new MyWorkEntity();
        work.setId("p01");
        work.setState(1);
        work.setSizeType(1);
        work.setType(1);
        work.setLastModified(System.currentTimeMillis());
        ColorImageRepo.getInstance().getDatabase().myWorkDao().insert(work);
        File thumb = ColorCachePaths.resolveThumbFile("p01");
        thumb.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PrefUtils.putString("last_img_draw_change_id", "p01");

        MainActivity main = launch(null);
        PopupWindow[] popup = new PopupWindow[1];
        assertTrue("no continue-drawing prompt", idleUntil(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow()) instanceof UnlockPopup && popup[0].isShowing(), 20000));
        TextView msg = popup[0].getContentView().findViewById(R.id.tv_msg);
        assertEquals(main.getString(R.string.pbn_common_msg_continue_draw), msg.getText().toString());
        assertNull(PrefUtils.getString("last_img_draw_change_id", null));
        assertTrue(popup[0].getContentView().findViewById(R.id.l_root).performClick());
        Intent draw = nextStarted(main);
        assertEquals("com.minovex.business.color.draw.ColorDrawActivity", draw.getComponent().getClassName());
    }

    /** Paging: Mandala (21 pictures) shows a page of 20; scrolled to its end it loads page 2 from the server. */
    @Test
    public void categoryLoadsNextPageOnScroll() throws Exception {
        MainActivity main = launch(null);
        assertTrue(idleUntil(() -> tabTitles(main).contains("Mandala"), 20000));
        tab(main, 4);
        RecyclerView mandala = shownGrid(main, 20);
        assertNotNull("no first page of 20", mandala);
        assertTrue("no second page", idleUntil(() -> {
            mandala.scrollBy(0, 100000);
            return pictures(mandala) == 21;
        }, 20000));
        screenshot(main, "lib-11-page2");
    }

    /**
     * Gallery flags as served: "new" on pictures of today's day (day 0 on the first day), the video
     * lock on access 10 until an unlock record exists (p08's, stored by a watched ad).
     */
    @Test
    public void galleryFlagsFollowDayAccessAndUnlock() throws Exception {
        ColorImageRepo.getInstance().markImgAccessed("p08");
        MainActivity main = launch(null);
        RecyclerView grid = shownGrid(main, 12);
        assertNotNull(grid);
        // p01 (day 0), p02 (day 1), p04 (access 10), p08 (access 10, unlocked)
        String[] ids = {"p01", "p02", "p04", "p08"};
        int[] flag = {View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE};
        int[] lock = {View.GONE, View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < ids.length; i++) {
            GalleryItemViewHolder cell = null;
            for (int at = 0; cell == null && at < grid.getAdapter().getItemCount(); at++) {
                grid.scrollToPosition(at);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(at);
                cell = h instanceof GalleryItemViewHolder && ids[i].equals(((GalleryItemViewHolder) h).getItem().img.getId())
                        ? (GalleryItemViewHolder) h : null;
            }
            assertEquals("flag of " + ids[i], flag[i], cell.flagView.getVisibility());
            assertEquals("lock of " + ids[i], lock[i], cell.lockView.getVisibility());
        }
    }

    /**
     * With the server down a category shows the retry view, again after a trip to New and back; a
     * retry tap once the server is back loads the pictures.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void retryViewLoadsPicturesOnceServerIsBack() throws Exception {
        MainActivity main = launch(null);
        assertTrue(idleUntil(() -> tabTitles(main).contains("Mandala"), 20000));
        int port = ContentServer.getPort();
        ContentServer.stop();
        View[] retry = new View[1];
        try {
            walkTabs(main, 1, 2);
            assertTrue("no retry view", idleUntil(() -> (retry[0] = retryInView(main)) != null, 20000));
            screenshot(main, "lib-12-retry");
            walkTabs(main, 1, 0, 1, 2);
            assertTrue("no retry view after coming back", idleUntil(() -> (retry[0] = retryInView(main)) != null, 20000));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } finally {
            ContentServer.start(ContentServer.defaultDataDir(), port);
        }
        assertTrue(retry[0].performClick());
        assertNotNull("retry loaded no Nature grid of 4", shownGrid(main, 4));
    }

    /** With finished pictures hidden, Nature (all four finished) shows the empty view, again after a trip to New and back. */
    @Test
    public void emptyCategoryShowsEmptyViewAfterComingBack() throws Exception {
        SettingsPrefs.setHidden(1);
        insertFinishedWorks("p03", "p04", "p07", "p10");
        MainActivity main = launch(null);
        assertTrue(idleUntil(() -> tabTitles(main).contains("Mandala"), 20000));
        walkTabs(main, 1, 2);
        assertTrue("no empty view", idleUntil(() -> find(main.getWindow().getDecorView(),
                v -> v.getId() == R.id.tv_empty && v.isShown()) != null, 20000));
        walkTabs(main, 1, 0, 1, 2);
        assertTrue("no empty view after coming back", idleUntil(() -> find(main.getWindow().getDecorView(),
                v -> v.getId() == R.id.tv_empty && v.isShown()) != null, 20000));
    }

    /** Categories failing at the first start: once the library's retry view has loaded them, the Daily tab lists its pictures. */
    @Test
    public void dailyLoadsOnceLibraryRetryBringsCategories() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tapgames.coloringtap");
        Intent next = nextStarted(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        int port = ContentServer.getPort();
        ContentServer.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View[] retry = new View[1];
        try {
            selectBottomTab(main, MainPageTabItems.MainPageType.PageType_Daily);
            selectBottomTab(main, MainPageTabItems.MainPageType.PageType_Library);
            assertTrue("no retry view", idleUntil(() -> (retry[0] = find(main.getWindow().getDecorView(),
                    v -> v.getId() == R.id.btn_try_again && v.isShown())) != null, 20000));
        } finally {
            ContentServer.start(ContentServer.defaultDataDir(), port);
        }
        assertTrue(retry[0].performClick());
        assertTrue(idleUntil(() -> tabTitles(main).contains("Mandala"), 20000));
        selectBottomTab(main, MainPageTabItems.MainPageType.PageType_Daily);
        assertTrue("no daily pictures", idleUntil(() -> find(main.getWindow().getDecorView(),
                v -> v.getId() == R.id.ivGiftLarge && v.isShown()) != null, 20000));
    }

    /** Banner routes: the daily-hints banner (getdailyhints b) and the served ones (banner.json) each go where they say. */
    @Test
    public void bannerPagesRouteToHintsCategoryPictureAndShop() throws Exception {
        serveAb("getdailyhints", "b");
        try {
            MainActivity main = launch(null);
            ViewPager pages = find(main.findViewById(R.id.bannerLayout), ViewPager.class::isInstance);
            // gift, daily hints, then banner.json: category "animal", picture p03, purchase
            assertTrue("served banners not shown", idleUntil(() -> pages.getAdapter() != null
                    && pages.getAdapter().getCount() == 5, 20000));
            screenshot(main, "lib-13-banner");
            tapBanner(pages, 1);
            assertEquals(PlanAActivity.class.getName(), nextStarted(main).getComponent().getClassName());
            tapBanner(pages, 2);
            assertNotNull("category banner did not open Animals", shownGrid(main, 5));
            tapBanner(pages, 3);
            assertEquals("com.minovex.business.color.draw.ColorDrawActivity",
                    nextStarted(main).getComponent().getClassName());
            tapBanner(pages, 4);
            assertEquals(ShopActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        } finally {
            ContentServer.setAbTestResponse(null);
        }
    }

    /** A finished work (state 2) for each picture, as the colouring page leaves it. */
    static void insertFinishedWorks(String... ids) {
        for (String id : ids) {
            MyWorkEntity work = new MyWorkEntity();
            work.setId(id);
            work.setState(2);
            work.setSizeType(1);
            work.setType(1);
            work.setLastModified(System.currentTimeMillis());
            ColorImageRepo.getInstance().getDatabase().myWorkDao().insert(work);
        }
    }

    static boolean finishTwo() {
        PackRepository.getInstance().onPicFinished("p01");
        PackRepository.getInstance().onPicFinished("p02");
        return !PackRepository.getInstance().getPictures().isEmpty();
    }

    // ------------------------------------------------------------------ slips

    /** Deep links match by their type ("bonus"), never by their id. */
    @Test
    public void deeplinkMatchesType() {
        DeeplinkManager links = DeeplinkManager.getInstance();
        links.setPending(new DeeplinkData("bonus", "coloring"));
        assertNull(links.consumeIfMatch("bonus"));
        assertNotNull(links.peekIfMatch("coloring"));
        links.setPending(new DeeplinkData("gift01", "bonus"));
        assertEquals("gift01", links.consumeIfMatch("bonus").getId());
        assertNull(links.getPending());
    }

    /** A local page is delivered once. */
    @Test
    public void localPageIsDeliveredOnce() throws Exception {
        java.util.concurrent.atomic.AtomicInteger delivered = new java.util.concurrent.atomic.AtomicInteger();
        GalleryLoader loader = new GalleryLoader(false) {
            @Override
            protected void onDataLoaded(List<ImgEntityAccessProxy> proxies, boolean refresh, boolean local) {
                delivered.incrementAndGet();
            }
        };
        loader.loadData("new", 0, true, true, false);
        idleUntil(() -> delivered.get() > 0, 10000);
        Thread.sleep(500);
        assertEquals(1, delivered.get());
    }

    /** Decoding a picture twice gives the same picture URL (the size part is not inserted again). */
    @Test
    public void decodingTwiceKeepsPictureUrl() {
        ImgEntity entity = new ImgEntity();
        entity.setId("p01");
        entity.setOrigin("http://paint-api.local/files/tiles.png");
        entity.setPlans(new String[]{"1#FFFFFF"});
        entity.setCenter("1,1,1,1");
        ImgEntityDecoder.decodeEntity(entity);
        String url = entity.getImageUrl(8, 8);
        assertEquals("http://paint-api.local/imageView/8/8/files/tiles.png", url);
        ImgEntityDecoder.decodeEntity(entity);
        assertEquals(url, entity.getImageUrl(8, 8));
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the library's category tab at index. */
    static void tab(Activity main, int index) {
        ViewGroup strip = (ViewGroup) ((SmartTabLayout) main.findViewById(R.id.tableLayout)).getChildAt(0);
        assertTrue(strip.getChildAt(index).performClick());
    }

    /**
     * Goes through the tabs one at a time (the pager's smooth scroll never ends here, so a jump of two
     * keeps the pages between). From Nature, 1, 0, 1, 2 goes to New (Nature's view is destroyed) and
     * back (it is built again).
     */
    static void walkTabs(Activity main, int... indexes) {
        for (int index : indexes) {
            tab(main, index);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The Try again button of the category page in view (the pages beside it stay laid out in the pager). */
    static View retryInView(Activity main) {
        ViewPager pager = main.findViewById(R.id.rootLayout).findViewById(R.id.viewPager);
        return find(pager, v -> {
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            return v.getId() == R.id.btn_try_again && v.isShown()
                    && (at[0] + pager.getScrollX()) / pager.getWidth() == pager.getCurrentItem();
        });
    }

    /** Shows the carousel's page at index (laid out at once, before auto play moves on) and taps it. */
    static void tapBanner(ViewPager pages, int index) {
        pages.setCurrentItem(index, false);
        pages.measure(View.MeasureSpec.makeMeasureSpec(pages.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pages.getHeight(), View.MeasureSpec.EXACTLY));
        pages.layout(pages.getLeft(), pages.getTop(), pages.getRight(), pages.getBottom());
        View page = find(pages, v -> v.getParent() == pages && v.getLeft() == pages.getScrollX());
        assertTrue(page.performClick());
    }

    static boolean hasText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && text.contentEquals(((TextView) v).getText())) {
                return true;
            }
        }
        return false;
    }

    static org.robolectric.android.controller.ActivityController<MainActivity> mainCtl;

    static MainActivity launch(Uri link) throws Exception {
        Intent intent;
        if (link == null) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.tapgames.coloringtap");
        } else {
            // the manifest's deep-link filter resolves the link to the splash screen
            intent = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
            List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            assertEquals(1, handlers.size());
            assertEquals(SplashActivity.class.getName(), handlers.get(0).activityInfo.name);
            intent.setClassName("com.tapgames.coloringtap", SplashActivity.class.getName());
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent next = nextStarted(splash);
        if (next.getComponent().getClassName().equals(DeeplinkJumpActivity.class.getName())) {
            DeeplinkJumpActivity jump = Robolectric.buildActivity(DeeplinkJumpActivity.class, next).setup().get();
            // with an ad ready the jump shows it first (the stand-in's "Close" ends it), then goes on
            Intent[] main = new Intent[1];
            idleUntil(() -> {
                PlainAds.closeAll();
                return (main[0] = shadowOf(jump).getNextStartedActivity()) != null;
            }, 20000);
            assertNotNull("the link's jump opened nothing", main[0]);
            next = main[0];
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        mainCtl = Robolectric.buildActivity(MainActivity.class, next).setup();
        return mainCtl.get();
    }

    static void selectBottomTab(MainActivity main, MainPageTabItems.MainPageType type) {
        CommonBottomBarView bar = main.findViewById(R.id.tabLayout);
        int index = MainPageTabItems.indexOf(type);
        assertTrue(((ViewGroup) bar).getChildAt(index).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(index, bar.getSelectedIndex());
    }

    /** A shown 2-column grid holding exactly count pictures, waiting up to 20 s. */
    static RecyclerView shownGrid(Activity activity, int count) throws InterruptedException {
        RecyclerView[] found = new RecyclerView[1];
        idleUntil(() -> (found[0] = find(activity.getWindow().getDecorView(), v -> v instanceof RecyclerView
                && v.isShown() && ((RecyclerView) v).getLayoutManager() instanceof GridLayoutManager
                && ((RecyclerView) v).getAdapter() != null
                && pictures((RecyclerView) v) == count)) != null, 20000);
        return found[0];
    }

    /** Items of the grid's adapter that fill one cell (not a full-width header or footer). */
    static int pictures(RecyclerView rv) {
        GridLayoutManager lm = (GridLayoutManager) rv.getLayoutManager();
        int n = 0;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (lm.getSpanSizeLookup().getSpanSize(i) == 1) {
                n++;
            }
        }
        return n;
    }
}
