/*
 * Exercises the data layer against a local content server that is started once for the class from
 * a temporary copy of stubs/server-data. The copy is enlarged so that one list key spans two
 * gallery pages. Each test drives the repository, loader and manager singletons, then waits for
 * their background work with idleUntil and a 20-second limit. Several tests stop the server
 * partway through to check fallback to a cache or the database. setUp restarts the server on the
 * same port whenever an earlier test left it stopped. The static dataDir, port and LONG_IDS are
 * filled in startServer and shared by all tests.
 */
package com.minovex.data;

import static com.minovex.StartTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.abtest.localcache.ABTestLocalCache;
import com.minovex.business.color.draw.ImageResource.DownloadProgressManager;
import com.minovex.business.color.draw.ImageResource.ImageResourceListener;
import com.minovex.business.color.draw.ImageResource.ImageResourcePreloader;
import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;
import com.minovex.business.library.bonus.BonusItem;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.news.NewsBean;
import com.minovex.data.banner.BannerData;
import com.minovex.data.banner.BannerItem;
import com.minovex.data.banner.BannerLoader;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.CategoryRepository;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.data.userachieve.Achieve;
import com.minovex.data.userachieve.AchieveEventData.AchieveEvent;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userachieve.bean.AchieveEventBean;
import com.minovex.data.userachieve.task.CategoryTask;
import com.minovex.data.userachieve.task.EventCountTask;
import com.minovex.library.base.GsonUtil;
import com.minovex.preload.cache.CacheResult;
import com.minovex.preload.cache.PreloadCache;
import com.minovex.preload.task.PreloadManager;
import com.minovex.restful.bean.BonusResponse;
import com.minovex.restful.bean.pack.Pack;
import com.minovex.restful.bean.pack.PackListResponse;
import com.minovex.restful.net.ResponseParser;
import com.minovex.stubserver.ContentServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;


/**
 * The data layer's jobs against the local content server, through the classes the
 * screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    /** A list key of the server copy used here with more than one page (20) of pictures. */
    private static final String LONG_KEY = "long";
    /**
     * Ids in list order for LONG_KEY: the 12 ids from the original pictures.json, then x12 to x25.
     * Filled once in startServer and read by the paging test.
     */
    private static final List<String> LONG_IDS = new ArrayList<>();
    /**
     * Kept so that setUp can restart the server over the same files after a test has stopped it.
     */
    private static File dataDir;
    /**
     * The port the server took at class start, reused by setUp so the base URL never changes
     * between tests.
     */
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // A copy of the server data with 14 more pictures listed under LONG_KEY (26 in all).
        Path src = new File("stubs/server-data").toPath();
        // The server serves this temporary copy, so the edits below leave the checked-in data
        // unchanged.
        Path dst = Files.createTempDirectory("pbn-data");
        try (java.util.stream.Stream<Path> walk = Files.walk(src)) {
            // Files.walk visits a directory before its contents, so every target directory exists
            // before its files are copied into it.
            for (Path p : (Iterable<Path>) walk::iterator) {
                // For the root itself the relative path is empty, so `to` is dst, which already
                // exists and which createDirectories accepts.
                Path to = dst.resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to);
                }
            }
        }
        // i % 12 reads entries 0 to 11, so pictures.json must hold at least 12 pictures.
        JsonArray pictures = JsonParser.parseString(read(dst.resolve("pictures.json"))).getAsJsonArray();
        JsonArray ids = new JsonArray();
        // Example: i = 13 copies entry 1 under the id "x13". Every i below 12 keeps the base id
        // and adds no copy, so the list is 12 originals followed by 14 copies.
        for (int i = 0; i < 26; i++) {
            JsonObject base = pictures.get(i % 12).getAsJsonObject();
            String id = base.get("id").getAsString();
            if (i >= 12) {
                id = String.format("x%02d", i);
                // The copy is deep so that changing its id and day leaves the original entry in
                // the array untouched.
                JsonObject copy = base.deepCopy();
                copy.addProperty("id", id);
                copy.addProperty("day", 5);
                pictures.add(copy);
            }
            ids.add(id);
            LONG_IDS.add(id);
        }
        JsonObject paints = JsonParser.parseString(read(dst.resolve("paints.json"))).getAsJsonObject();
        // The new key lists all 26 ids in order; this is the list that GalleryLoader pages through
        // for LONG_KEY.
        paints.add(LONG_KEY, ids);
        Files.write(dst.resolve("pictures.json"), pictures.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(dst.resolve("paints.json"), paints.toString().getBytes(StandardCharsets.UTF_8));
        dataDir = dst.toFile();
        // Keep the port an earlier test class used: ColorImageRepo reads its base URL once.
        String previous = System.getProperty(ContentServer.PROP_CONTENT_URL);
        // Passes 0 as the port when no earlier test class has set the content URL property.
        port = ContentServer.start(dataDir, previous == null ? 0 : URI.create(previous).getPort());
        ContentServer.applySystemProperties();
    }

    @AfterClass
    public static void stopServer() {
        ContentServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Some tests stop the server. Restarting it on the saved port keeps the URL that the
        // singletons already hold.
        if (!ContentServer.isRunning()) {
            ContentServer.start(dataDir, port);
        }
        // Set before every test because ColorImageRepo keeps the base URL in a static field.
        ColorImageRepo.baseUrl = ContentServer.getBaseUrl();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void abConfigIsFetchedCachedAndReadFromCacheOnNextStart() throws Exception {
        // REMOTE_SUCCESS means initAb got the config from the server and not from the local cache.
        assertEquals(ABTestManager.StatusType.REMOTE_SUCCESS, initAb());
        ABTestManager ab = ABTestManager.getInstance();
        assertEquals(ContentServer.getBaseUrl(), ab.getString("cdn", ""));
        assertEquals("a", ab.getString("getdailyhints", "b"));
        assertEquals(30, ab.getInt("interInterval", 0));
        assertTrue(ab.isSwitchOn("piccache", "off"));
        assertFalse(ab.isSwitchOn("quotes", "on"));
        // "a" is no number: the default comes back
        assertEquals(7, ab.getInt("getdailyhints", 7));
        // The cache write is asynchronous, so the test polls until it lands before stopping the
        // server. Without this wait the second init could find no cached config.
        assertTrue("config cached", idleUntil(() -> ABTestLocalCache.read(App.getInstance()) != null, 20000));

        // next start with the server down: the cached config serves
        ContentServer.stop();
        // With the server down, init can only succeed from the cache written above, and it reports
        // LOCAL_SUCCESS.
        assertEquals(ABTestManager.StatusType.LOCAL_SUCCESS, initAb());
        assertEquals(30, ab.getInt("interInterval", 0));
        assertEquals("1", ab.getString("switch_backup", "0"));
    }

    @Test
    public void databaseOpensAtVersion16AndKeepsUnlockRecords() {
        ColorImageRepo repo = ColorImageRepo.getInstance();
        // The database is read only after init3 has run.
        repo.init3();
        ColorDatabase db = repo.getDatabase();
        // Room names its generated implementation after the database class, so this proves the
        // generated class was loaded.
        assertEquals("com.minovex.data.db.ColorDatabase_Impl", db.getClass().getName());
        assertEquals(16, db.getOpenHelper().getReadableDatabase().getVersion());

        // The nanoTime suffix gives an id that no earlier run left in the database, so the first
        // lookup is null.
        String id = "db-" + System.nanoTime();
        assertNull(repo.getImgDetail(id));
        // Marking an unknown id as accessed creates its row, which getImgDetail then finds.
        repo.markImgAccessed(id);
        assertNotNull(repo.getImgDetail(id));
    }

    @Test
    public void categoriesLoadAndFallBackToTheDatabaseWhenServerIsDown() throws Exception {
        CategoryRepository categories = CategoryRepository.getInstance();
        AtomicReference<List<CategoryEntity>> ok = new AtomicReference<>();
        AtomicReference<List<CategoryEntity>> failed = new AtomicReference<>();
        CategoryRepository.CategoryListener listener = new CategoryRepository.CategoryListener() {
            @Override
            public void onSuccess(List<CategoryEntity> list, Throwable e) {
                ok.set(list);
            }

            @Override
            public void onFailure(List<CategoryEntity> list, Throwable e) {
                failed.set(list);
            }
        };
        // The listener is registered on a singleton; the finally block removes it so that later
        // tests get none of its callbacks.
        categories.addListener(listener);
        try {
            categories.loadCategories(1, true);
            // Either callback ends the wait, and the null check on failed then shows which one
            // came.
            assertTrue("categories", idleUntil(() -> ok.get() != null || failed.get() != null, 20000));
            assertNull(failed.get());
            assertEquals(Arrays.asList("new", "animal", "nature", "mandala"), categoryIds(ok.get()));
            assertEquals("new", categories.getNewCategory().getId());

            ContentServer.stop();
            // Clearing the first result makes the next wait end only on the second load's
            // callback.
            ok.set(null);
            categories.loadCategories(1, true);
            assertTrue("fallback", idleUntil(() -> ok.get() != null || failed.get() != null, 20000));
            // With the server down, the same four categories in the same order arrive through
            // onFailure instead of onSuccess.
            assertNull(ok.get());
            assertEquals(Arrays.asList("new", "animal", "nature", "mandala"), categoryIds(failed.get()));
        } finally {
            categories.removeListener(listener);
        }
    }

    @Test
    public void galleryPagesContinueAndAreKeptForOfflinePaging() throws Exception {
        // These lists are written from the loader's callbacks and read by the polling checks
        // below.
        List<List<String>> pages = new CopyOnWriteArrayList<>();
        List<Boolean> local = new CopyOnWriteArrayList<>();
        GalleryLoader loader = new GalleryLoader(false) {
            @Override
            protected void onDataLoaded(List<ImgEntityAccessProxy> proxies, boolean isRefresh, boolean isLocal) {
                List<String> ids = new ArrayList<>();
                if (proxies != null) {
                    for (ImgEntityAccessProxy p : proxies) {
                        ids.add(p.getId());
                    }
                }
                local.add(isLocal);
                pages.add(ids);
            }

            @Override
            protected void onLoadFailed(boolean isRefresh) {
                pages.add(Collections.singletonList("FAILED"));
            }
        };
        // Page numbers start at 0, so page 0 should hold LONG_IDS 0 to 19.
        loader.loadData(LONG_KEY, 0, true, false, false);
        // The test waits on both conditions so that the next loadData is not issued while this
        // load is still running.
        assertTrue("page 1", idleUntil(() -> pages.size() == 1 && !loader.isLoading(), 20000));
        assertEquals(LONG_IDS.subList(0, 20), pages.get(0));
        // 26 ids at 20 per page leave 6 more, so the end is not reached yet.
        assertFalse(loader.isReachedEnd());

        loader.loadData(LONG_KEY, 1, false, false, false);
        assertTrue("page 2", idleUntil(() -> pages.size() == 2 && !loader.isLoading(), 20000));
        assertEquals(LONG_IDS.subList(20, 26), pages.get(1));
        // 20 + 6 = 26, so the short second page marks the end, and getPage stays at the last page
        // loaded, 1.
        assertTrue(loader.isReachedEnd());
        assertEquals(1, loader.getPage());

        // offline: the same second page from the database
        loader.loadData(LONG_KEY, 1, false, true, false);
        assertTrue("local page 2", idleUntil(() -> pages.size() == 3, 20000));
        // Index 2 is the third callback, the one from the offline load.
        assertTrue(local.get(2));
        assertEquals(LONG_IDS.subList(20, 26), pages.get(2));
    }

    @Test
    public void detailBonusNewsAndPacksComeFromTheServer() throws Exception {
        ColorImageRepo repo = ColorImageRepo.getInstance();
        // The first value of the pair is a status code: 0 here, 404 for an id the server lacks and
        // -1 with the server down, as the error-path test shows.
        Pair<Integer, ImgEntity> detail = repo.loadImgDetail("p05", new ResponseParser.ParseCallback());
        assertEquals(Integer.valueOf(0), detail.first);
        assertEquals("p05", detail.second.getId());
        assertTrue(detail.second.getSavePath().endsWith("/files/p05.zip"));

        BonusResponse bonus = repo.loadRemoteBonus("gift01", System.currentTimeMillis());
        assertTrue(bonus.isSuccess());
        // After loadRemoteBonus, the bonus picture counts as saved and "nolink" does not.
        assertTrue(repo.isImgSaved("gift01").blockingFirst());
        assertFalse(repo.isImgSaved("nolink").blockingFirst());
        List<String> saved = new ArrayList<>();
        // containsAll is used, so rows saved by other tests can sit among these items without
        // breaking the check.
        for (BonusItem item : repo.loadLocalBonusImgs(0, 50)) {
            saved.add(item.imgEntity.getId());
        }
        assertTrue(saved.toString(), saved.containsAll(Arrays.asList("p07", "p08")));

        Pair<List<NewsBean>, String> news = repo.loadNewsSync("");
        assertEquals("n1", news.first.get(0).getId());
        assertNotNull(news.second);
        // The second value must be 32 lower-case hex characters inside double quotes, the quoted
        // form of an HTTP ETag.
        assertTrue(news.second, news.second.matches("\"[0-9a-f]{32}\""));

        PackListResponse packs = repo.fetchPackList().blockingFirst();
        Pack pack = packs.getData().getPackList()[0];
        assertEquals("pack1", pack.getId());
        assertEquals(4, pack.getLevelList().length);
        assertEquals("p09", pack.getLevelList()[0].getId());
    }

    @Test
    public void bannersAreFetchedWithDetailAndServedFromCacheNextTime() throws Exception {
        // BannerLoader needs a real, set-up Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Handler handler = new Handler(Looper.getMainLooper());
        List<BannerData> localData = new CopyOnWriteArrayList<>();
        List<BannerData> remoteData = new CopyOnWriteArrayList<>();
        BannerLoader.BannerLoadCallback callback = new BannerLoader.BannerLoadCallback() {
            @Override
            public void onLocalLoaded(BannerData data) {
                // A null local result is stored as an empty BannerData, so that call is still
                // counted and the isEmpty check below can run.
                localData.add(data == null ? new BannerData() : data);
            }

            @Override
            public void onRemoteLoaded(BannerData data) {
                remoteData.add(data);
            }
        };
        BannerLoader loader = new BannerLoader(activity, handler);
        loader.load(callback);
        assertTrue("remote banners", idleUntil(() -> !remoteData.isEmpty(), 20000));
        // On the first run nothing is cached yet, so the local result is empty.
        assertTrue(localData.get(0).isEmpty());
        BannerItem[] items = remoteData.get(0).getData();
        assertEquals(3, items.length);
        // The banner picture was downloaded to a file and is not empty.
        assertTrue(new File(items[0].getPicFile()).length() > 0);
        assertNull(items[0].getExtra());
        // the detail link carries the picture's detail
        assertEquals("p03", GsonUtil.fromJson(items[1].getExtra(), ImgEntity.class).getId());

        // A second loader reads what the first one stored, so its local callback brings localData
        // to two entries.
        new BannerLoader(activity, handler).load(callback);
        assertTrue("cached banners", idleUntil(() -> localData.size() == 2, 20000));
        assertEquals("b2", localData.get(1).getData()[1].getId());
    }

    @Test
    public void preloadStoresTheDaysPicturesAndTheColouringPageUsesThem() throws Exception {
        File cacheDir = App.getInstance().getCacheDir();
        cacheDir.mkdirs();
        // Registers block counts for the cache directory so that StatFs queries on it report free
        // space under Robolectric.
        ShadowStatFs.registerStats(cacheDir, 2_000_000, 1_500_000, 1_500_000);
        assertEquals(ABTestManager.StatusType.REMOTE_SUCCESS, initAb());

        PreloadManager.getInstance().startPreload();
        assertTrue("preload", idleUntil(() -> !PreloadManager.getInstance().isRunning(), 20000));

        String zip = ContentServer.getBaseUrl() + "/files/p05.zip";
        // loadAsync returns a future; the wait is bounded at 10 seconds.
        CacheResult cached = PreloadCache.getInstance().loadAsync(zip).get(10, TimeUnit.SECONDS);
        assertTrue("not preloaded, code " + cached.errorCode, cached.success);

        AtomicReference<Object> outcome = new AtomicReference<>();
        DownloadProgressManager.getInstance().setListener(new ImageResourceListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadFailed(Throwable throwable) {
                // A null throwable still sets outcome; otherwise the wait below would run until
                // its timeout.
                outcome.set(throwable == null ? new Exception("failed") : throwable);
            }

            @Override
            public void onLoadReady(DownloadInfo info) {
                outcome.set(info);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        ImageResourcePreloader.getInstance().load("p05");
        assertTrue("picture", idleUntil(() -> outcome.get() != null, 20000));
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof DownloadInfo);
        // the preloaded copy was used and handed over
        assertTrue("cache entry used", idleUntil(() -> cacheCode(zip) == 1, 20000));
    }

    @Test
    public void colouringEventsCountTowardsAchievementsAndPersist() {
        AchieveManager achieve = AchieveManager.getInstance();
        // reset clears stored progress so that the exact counts 1 and 2 below hold whatever
        // earlier tests recorded.
        achieve.reset();
        AchieveEventBean bean = new AchieveEventBean();
        bean.picId = "p05";
        bean.source = "";
        bean.categoryIds = new ArrayList<>(Arrays.asList("new", "mandala"));
        achieve.sendEvent(AchieveEvent.COLORED, bean);
        achieve.sendEvent(AchieveEvent.COLORED, bean);

        Achieve total = null;
        for (Achieve a : achieve.getAchieves(AchieveEvent.COLORED, AchieveManager.STATE_ALL)) {
            if ("colored_total".equals(a.getId())) {
                total = a;
            }
        }
        assertNotNull(total);
        // the same picture counts once for the unique task, twice for the event count
        assertEquals(1, ((CategoryTask) total).getProgress());
        assertTrue(achieve.getCount(AchieveEvent.COLORED) >= 1);
        assertTrue(AchieveManager.hasNewAchieve());

        // as after a restart: fresh tasks read the stored progress
        CategoryTask reloaded = new CategoryTask("colored_total");
        reloaded.reload();
        assertEquals(1, reloaded.getProgress());
        EventCountTask count = new EventCountTask("colored_count");
        count.reload();
        // The event-count task counts both sends of the same picture, so its progress is 2.
        assertEquals(2, count.getProgress());
    }

    // ------------------------------------------------------------------ error paths

    @Test
    public void missingPictureDetailDeletesTheLocalRowAndReportsTheCode() {
        ColorImageRepo repo = ColorImageRepo.getInstance();
        // Takes a valid entity from the server for p06 and gives it an id the server does not
        // know.
        ImgEntity gone = repo.loadImgDetail("p06", null).second;
        gone.setId("gone-" + System.nanoTime());
        // The row is inserted straight through the DAO, so a local copy exists before the detail
        // call.
        repo.getDatabase().getImgDao().insertAll(Collections.singletonList(gone));
        assertNotNull(repo.getDatabase().getImgDao().getById(gone.getId()));

        Pair<Integer, ImgEntity> result = repo.loadImgDetail(gone.getId(), new ResponseParser.ParseCallback());
        // The server has no such id: the call returns 404 and a null entity, and it deletes the
        // local row.
        assertEquals(Integer.valueOf(404), result.first);
        assertNull(result.second);
        assertNull(repo.getDatabase().getImgDao().getById(gone.getId()));

        ContentServer.stop();
        // With the server unreachable the code is -1; setUp restarts the server before the next
        // test.
        assertEquals(Integer.valueOf(-1), repo.loadImgDetail("p05", new ResponseParser.ParseCallback()).first);
    }

    // ------------------------------------------------------------------ helpers

    private static ABTestManager.StatusType initAb() throws Exception {
        // init reports its status through a callback; the reference carries it to the polling
        // check, which fails the test if no status arrives within 20 seconds.
        AtomicReference<ABTestManager.StatusType> status = new AtomicReference<>();
        ABTestManager.getInstance().init(status::set);
        assertTrue("A/B config", idleUntil(() -> status.get() != null, 20000));
        return status.get();
    }

    /**
     * Turns checked exceptions into AssertionError so that the method can be called inside the
     * idleUntil lambda.
     */
    private static int cacheCode(String url) {
        try {
            return PreloadCache.getInstance().loadAsync(url).get(10, TimeUnit.SECONDS).errorCode;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Keeps the list order, so comparisons with Arrays.asList also check the order.
     */
    private static List<String> categoryIds(List<CategoryEntity> list) {
        List<String> ids = new ArrayList<>();
        for (CategoryEntity c : list) {
            ids.add(c.getId());
        }
        return ids;
    }

    /**
     * Reads the whole file as UTF-8 text.
     */
    private static String read(Path p) throws Exception {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

}
