/*
 * Central data access for the picture catalogue: a shared Room database, an OkHttp client, and
 * blocking or RxJava-wrapped calls that fetch pictures, categories, bonus images, news and packs
 * from the server whose address is in baseUrl. A picture, category or bonus fetch writes its
 * parsed result into local tables, and a bonus fetch also hands the claims to BonusSyncManager.
 * Local reads merge stored records, such as coloured URLs, access values and coloring records,
 * into server entities before wrapping them for display. Every public entry point first makes sure
 * init3 has built the database and client. Classify reads and writes are queued on one shared
 * single-thread executor, which keeps them in submission order.
 */
package com.minovex.data.repository;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.debug.log.Logger;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.App;
import com.minovex.account.sync.BonusSyncManager;
import com.minovex.analyze.ListRequestAnalyze;
import com.minovex.business.CdnConfig;
import com.minovex.business.library.bonus.BonusItem;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.news.NewsBean;
import com.minovex.business.news.NewsResponse;
import com.minovex.business.pay.PbnBilling;
import com.minovex.common.util.Result;
import com.minovex.crash.CrashReporter;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.dao.CategoryDao;
import com.minovex.data.db.dao.ImgDetailDao;
import com.minovex.data.db.entities.ActionEntity;
import com.minovex.data.db.entities.BonusImageEntity;
import com.minovex.data.db.entities.BonusLinkEntity;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ColoringRecord;
import com.minovex.data.db.entities.ImgBrief;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.parser.ImgUrlCoder;
import com.minovex.data.store.migration.Migration10To11;
import com.minovex.data.store.migration.Migration11To12;
import com.minovex.data.store.migration.Migration12To13;
import com.minovex.data.store.migration.Migration13To14;
import com.minovex.data.store.migration.Migration14To15;
import com.minovex.data.store.migration.Migration15To16;
import com.minovex.data.store.migration.Migration7To8;
import com.minovex.data.store.migration.Migration8To9;
import com.minovex.data.store.migration.Migration9To10;
import com.minovex.data.store.migration.UnlockRecordSeeder;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.NetworkUtils;
import com.minovex.performance.CateLoadThrowable;
import com.minovex.performance.RequestFormatter;
import com.minovex.restful.bean.BonusResponse;
import com.minovex.restful.bean.CategoryResponse;
import com.minovex.restful.bean.ImgDetailResponse;
import com.minovex.restful.bean.RemoteBonusResponse;
import com.minovex.restful.bean.Status;
import com.minovex.restful.bean.sync.ClaimRequest;
import com.minovex.restful.bean.pack.PackListResponse;
import com.minovex.restful.net.HttpClientFactory;
import com.minovex.restful.net.RequestBuilder;
import com.minovex.restful.net.ResponseParser;
import com.minovex.restful.net.ResponseParser.ParseCallback;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ColorImageRepo {

    /**
     * Static and mutable, so a refreshBaseUrl call changes the host for every request built
     * afterwards by any caller; it starts from the first configured CDN address.
     */
    public static String baseUrl = CdnConfig.getFirstUrl();
    private static ColorImageRepo instance;

    /**
     * Volatile so the unsynchronized "if (!initialized)" checks in other methods see the write
     * made inside the synchronized init3, and with it the database and client assigned before it.
     */
    private volatile boolean initialized;

    private ColorDatabase database;
    private okhttp3.OkHttpClient httpClient;
    /**
     * One worker thread, so the classify query and insert Observables run one at a time and in the
     * order they were subscribed.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * Lazily creates the single repository under the class lock, so concurrent first calls still
     * get the same instance; the database itself is not built until init3.
     */
    public static synchronized ColorImageRepo getInstance() {
        if (instance == null) {
            instance = new ColorImageRepo();
        }
        return instance;
    }


    /**
     * Idempotent: the early return makes every call after the first a no-op. Being synchronized, a
     * second caller waits until the database and client exist rather than seeing them half built.
     */
    public synchronized void init3() {
        if (initialized) {
            return;
        }
        Logger.debug("ColorImageRepo2", "init()");
        // Room applies the registered migrations in a chain from the stored schema version up to
        // the current one. When no chain covers the stored version, fallbackToDestructiveMigration
        // makes Room drop and recreate the tables, so local data is lost. allowMainThreadQueries
        // stops Room from throwing when a query runs on the UI thread.
        database = Room.databaseBuilder(App.getInstance(), ColorDatabase.class, "pbn.db")
                .addMigrations(new Migration(2, 3) {

                    @Override
                    public void migrate(@NonNull SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("ALTER TABLE color_imgs ADD COLUMN coloredUrls text");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rethrowing after the log makes the migration fail, so Room does not
                            // open a database whose schema stayed half changed.
                            throw e;
                        }
                    }
                }).addMigrations(new Migration(3, 4) {

                    @Override
                    public void migrate(@NonNull SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("CREATE TABLE IF NOT EXISTS `bonus_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `linkId` TEXT, `imgId` TEXT, `claim_time` INTEGER NOT NULL, `sort` INTEGER NOT NULL)");
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                }).addMigrations(new Migration(4, 5) {
                    // 添加图片类型属性

                    @Override
                    public void migrate(@NonNull SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("ALTER TABLE color_imgs ADD COLUMN type text");
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                }).addMigrations(new Migration(5, 6) {
                    // 增加图片缓存表

                    @Override
                    public void migrate(@NonNull SupportSQLiteDatabase database) {
                        try {
                            database.execSQL("CREATE TABLE IF NOT EXISTS `img_download_cache` (`img_id` TEXT NOT NULL, `origin` TEXT, `region` TEXT, `colored` TEXT, PRIMARY KEY(`img_id`))");
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }
                }).addMigrations(new Migration(6, 7) {

                    @Override
                    public void migrate(@NonNull SupportSQLiteDatabase database) {
                        try {
                            String sql = "CREATE TABLE IF NOT EXISTS `unlock_record` (`img_id` TEXT NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`img_id`))";
                            Logger.debug("ColorImageRepo2", sql);
                            database.execSQL(sql);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }

                        try {
                            String sql = "ALTER TABLE `color_imgs` ADD COLUMN `access` INTEGER NOT NULL default 0";
                            Logger.debug("ColorImageRepo2", sql);
                            database.execSQL(sql);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }


                        // Runs only after both the unlock_record table and the access column have
                        // been created in this same migration.
                        UnlockRecordSeeder.insertUnlockRecords(database);

                        try {
                            String sql = "CREATE TABLE IF NOT EXISTS `img_classify` (`img_id` TEXT NOT NULL, `classify` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`img_id`))";
                            Logger.debug("ColorImageRepo2", sql);
                            database.execSQL(sql);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }

                    }
                }).addMigrations(new Migration7To8())
                    .addMigrations(new Migration8To9())
                            .addMigrations(new Migration9To10())
                            .addMigrations(new Migration10To11())
                            .addMigrations(new Migration11To12())
                            .addMigrations(new Migration12To13())
                            .addMigrations(new Migration13To14())
                            .addMigrations(new Migration14To15())
                            .addMigrations(new Migration15To16())
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build();
        // Built after the database, and initialized is set last, so any thread that reads
        // initialized as true also finds both fields assigned.
        httpClient = HttpClientFactory.createClient(App.getInstance(), true);
        initialized = true;

    }


    /**
     * Lazily initializes, so callers may ask for the database before anything else has run.
     */
    public ColorDatabase getDatabase() {
        init3();
        return database;
    }

    public okhttp3.OkHttpClient getHttpClient() {
        init3();
        return httpClient;
    }


    /**
     * 同步方法，请勿在主线程调用
     *
     * @param id       图片id
     */
    @WorkerThread
    public Pair<Integer, ImgEntity> loadImgDetail(String id, ParseCallback callback) {
        // The cheap volatile check skips the lock once setup is done; init3 checks again under its
        // lock.
        if (!initialized) {
            init3();
        }

        Logger.debug("ColorImageRepo2", "loadImgDetailSync");
        Request request = RequestBuilder.buildImgDetail(baseUrl, id);
        ImgDetailResponse response = null;
        try {
            Call call = httpClient.newCall(request);
            Response rawResponse = FirebasePerfOkHttpClient.execute(call);
            // The callback is handed to the parser, which can record its own parse error in
            // callback.error before returning.
            response = ResponseParser.parse(rawResponse, ImgDetailResponse.class, callback);

        } catch (Exception e) {
            e.printStackTrace();
            // parse 异常未记录
            if (callback != null && callback.error == null) {
                callback.onError(e);
            }
        }
        // First value -1 means no parsed response, whether the call threw or the parser returned
        // null.
        if (response == null) {
            return new Pair<>(-1, null);
        }
        ImgEntity imgEntity = response.getData();
        // A parsed response with no picture data removes the local row for this id. The first
        // value is then the server status code, or 999 when the status is missing; for example, a
        // status with code 404 returns (404, null). Success returns (0, entity).
        if (imgEntity == null) {
            Logger.info("ColorImageRepo2", "delete from db");
            database.getImgDao().deleteById(id);
            Status status = response.getStatus();
            int code = status == null ? 999 : status.getCode();
            return new Pair<>(code, null);
        }
        return new Pair<>(0, imgEntity);
    }

    /**
     * An empty or null CDN address leaves the current baseUrl in place.
     */
    public void refreshBaseUrl() {
        String url = CdnConfig.getCdnUrl();
        if (!TextUtils.isEmpty(url)) {
            baseUrl = url;
        }
    }


    @WorkerThread
    public CategoryResult loadLocalCategories() {
        if (!initialized) {
            init3();
        }
        Logger.debug("ColorImageRepo2", "loadLocalCategoriesSync");
        CategoryResult result = new CategoryResult();
        CategoryDao progressDao = database.getProgressDao();
        List<CategoryEntity> ces = progressDao.getAll();
        // Never returns null categories; a null DAO result becomes an empty list.
        result.categories = ces == null ? new LinkedList<CategoryEntity>() : ces;
        return result;
    }


    @WorkerThread
    public CategoryResult loadCategories(ListRequestAnalyze.ListCallTracker traceLogger) {
        if (!initialized) {
            init3();
        }
        Logger.debug("ColorImageRepo2", "loadCategoriesSync");
        Request request = RequestBuilder.buildCategoryListRequest(baseUrl);

        // The tracker is optional; each stage (URL, raw response, parsed bean, exception) is
        // recorded only when one is passed.
        if (traceLogger != null) {
            traceLogger.recordUrl(request);
        }

        CategoryResult result = new CategoryResult();
        CategoryResponse response = null;
        Response rawResponse = null;
        try {
            Call call = httpClient.newCall(request);
            rawResponse = FirebasePerfOkHttpClient.execute(call);
            if (traceLogger != null) {
                traceLogger.recordResponse(rawResponse);
            }
            if (rawResponse.isSuccessful()) {
                // result is passed as the ParseCallback, so parse errors land directly in
                // result.error.
                response = ResponseParser.parse(rawResponse, CategoryResponse.class, result);
                if (traceLogger != null) {
                    traceLogger.recordBeanResult(response, result);
                }
            } else {
                // A non-2xx body is closed without being parsed, which releases the connection;
                // response stays null, so this request takes the failure return below.
                rawResponse.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (traceLogger != null) {
                traceLogger.recordException(e);
            }
            // Keeps any error the parser already stored; the exception only fills an empty slot.
            if (result.error == null) {
                result.error = e;
            }
        }
        // rawResponse is still null only when execute threw, so this report adds the network
        // status and IP address to the error. The else branch reports an HTTP error code together
        // with the formatted request.
        if (rawResponse == null) {
            int type = NetworkUtils.getNetworkStatus(App.getInstance().getApplicationContext());
            String ipAddress = NetworkUtils.getIpAddress();
            String errorMsg = "CategoryFailReq " + result.error + "net_status: " + type + "ip: " + ipAddress;
            CrashReporter.reportError(new CateLoadThrowable(errorMsg), false, false);
        } else if (!rawResponse.isSuccessful()) {

            String errorMsg =
                    "CategoryFailResp " + rawResponse.code() + " " + RequestFormatter.formatRequest(rawResponse.request());
            CrashReporter.reportError(new CateLoadThrowable(errorMsg), false, true);
        }
        // Failure always yields an empty category list and a non-null error, so callers can test
        // result.error alone.
        if (response == null) {
            Logger.warn("ColorImageRepo2", "request fail");
            if (result.error == null) {
                result.error = new Exception("request fail!");
            }
            result.categories = new LinkedList<>();
            return result;
        }

        final List<CategoryEntity> ces = response.getData();
        Logger.info("ColorImageRepo2", "update db");
        // Replacing inside one transaction means a failed insert rolls the delete back too, so the
        // table never stays empty because of a partial write.
        database.runInTransaction(() -> saveCategories(ces));

        // A null data list still clears the stored categories in saveCategories and returns an
        // empty list.
        result.categories = ces == null ? new LinkedList<CategoryEntity>() : ces;
        return result;
    }

    private void saveCategories(List<CategoryEntity> ces) {
        CategoryDao progressDao = database.getProgressDao();
        // Deletes before inserting, so the table ends up holding exactly the latest server list,
        // with no stale categories left behind.
        progressDao.deleteAll();
        if (ces != null && ces.size() > 0) {
            progressDao.insertAll(ces);
        }
    }


    @Nullable
    @WorkerThread
    public BonusResponse loadRemoteBonus(String linkId, long claimTime) {
        if (!initialized) {
            init3();
        }
        Logger.info("ColorImageRepo2", "loadRemoteBonusSync", linkId, claimTime);

        Request request = RequestBuilder.buildRemoteBonus(baseUrl, linkId);
        BonusResponse bonusResponse;
        try {
            Call call = httpClient.newCall(request);
            Response response = FirebasePerfOkHttpClient.execute(call);
            // Only IOException is caught here; other exceptions from the call or the parser reach
            // the caller.
            bonusResponse = ResponseParser.parse(response, BonusResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (bonusResponse == null) {
            Logger.warn("ColorImageRepo2", "null resp");
            return null;
        }
        // An unsuccessful response is handed back unchanged and nothing is saved, so callers can
        // read its status.
        if (!bonusResponse.isSuccess()) {
            Logger.warn("ColorImageRepo2", "bad resp", GsonUtil.toJson(bonusResponse));
            return bonusResponse;
        }
        List<ImgEntity> imgs = bonusResponse.getData().getImages();
        ArrayMap<String, ImgBrief> detailMap = mapDetailsByIds(imgs);
        for (int i = 0, imgsSize = imgs.size(); i < imgsSize; i++) {
            ImgEntity beanImg = imgs.get(i);
            // Every fetched picture gets sort -1 and the given claim time, then its URLs are
            // encoded before being merged with local data.
            beanImg.setSort(-1);
            beanImg.setClaimTime(claimTime);
            ImgUrlCoder.encodeImages(beanImg);

            // Carries over coloured URLs and access from the locally stored brief. A picture with
            // no local brief has both reset to null and 0, so server values for these fields never
            // survive.
            ImgBrief detail = detailMap.get(beanImg.getId());
            if (detail != null) {
                beanImg.setColoredUrls(detail.getColoredUrls());
                beanImg.setAccess(detail.getAccess());
            } else {
                beanImg.setColoredUrls(null);
                beanImg.setAccess(0);
            }
        }
        // The entities are saved with the adjusted fields and the response returned; the same
        // objects appear in both.
        saveBonusImgs(linkId, claimTime, imgs);
        Logger.info("ColorImageRepo2", "load success");
        return bonusResponse;
    }


    @WorkerThread
    public List<BonusItem> loadLocalBonusImgs(int start, int count) {
        if (!initialized) {
            init3();
        }
        Logger.info("ColorImageRepo2", "loadLocalBonusImgsSync " + start + "," + count);
        // start and count are passed straight to the DAO as the page window.
        List<ImgEntity> imgs = database.getBonusDao().getBonusImgsPage(start, count);
        List<BonusItem> models = new ArrayList<>();
        if (imgs != null) {

            // Applies the same local merge as loadRemoteBonus, so stored and freshly fetched bonus
            // pictures show the same coloured URLs and access.
            ArrayMap<String, ImgBrief> detailMap = mapDetailsByIds(imgs);

            for (ImgEntity img : imgs) {
                ImgUrlCoder.encodeImages(img);
                ImgBrief detail = detailMap.get(img.getId());
                if (detail != null) {
                    img.setColoredUrls(detail.getColoredUrls());
                    img.setAccess(detail.getAccess());
                } else {
                    img.setColoredUrls(null);
                    img.setAccess(0);
                }
                models.add(new BonusItem(img));
            }
        }
        return models;
    }

    /**
     * Builds a map from picture id to local brief with a single batch lookup instead of one query
     * per picture.
     */
    private static ArrayMap<String, ImgBrief> mapDetailsByIds(List<ImgEntity> imgs) {
        // A null entry leaves its slot in the id array as null; the array length always matches
        // the list.
        String[] ids = new String[imgs.size()];
        for (int i = 0; i < imgs.size(); i++) {
            ImgEntity beanImg = imgs.get(i);
            if (beanImg != null) {
                ids[i] = beanImg.getId();
            }
        }

        ArrayMap<String, ImgBrief> detailMap = new ArrayMap<>();
        // Null briefs are skipped. When two briefs share an id, ArrayMap.put keeps the later one.
        List<ImgBrief> list = LocalDataModel.INSTANCE.getByIds(ids);
        for (int i = 0, size = list.size(); i < size; i++) {
            ImgBrief detail = list.get(i);
            if (detail == null) {
                continue;
            }
            detailMap.put(detail.getId(), detail);
        }
        return detailMap;
    }

    @WorkerThread
    public void saveBonusImgs(String linkId, long claimTime, List<ImgEntity> imgs) {
        if (!initialized) {
            init3();
        }
        Logger.info("ColorImageRepo2", "saveBonusImgs " + linkId);

        // Claim times start from the newest stored bonus record's time, or from the current time
        // in seconds when there is none.
        List<BonusImageEntity> lastRecords = database.getBonusDao().getTopBonusImg();
        if (lastRecords != null && !lastRecords.isEmpty()) {
            claimTime = lastRecords.get(0).getClaimTime();
        } else {
            claimTime = System.currentTimeMillis() / 1000;
        }

        List<BonusImageEntity> records = new LinkedList<>();


        int size = imgs.size();

        ClaimRequest[] requests = new ClaimRequest[size];

        // Walks the list from last to first and adds one to the time for each picture, so earlier
        // pictures get larger times. For example, with a stored top time of 1000 and three
        // pictures, index 2 gets 1001, index 1 gets 1002 and index 0 gets 1003.
        for (int i = size - 1; i >= 0; i--) {

            ImgEntity beanImg = imgs.get(i);
            BonusImageEntity record = new BonusImageEntity();
            ++claimTime;
            record.setClaimTime(claimTime);
            record.setImgId(beanImg.getId());
            records.add(record);

            ClaimRequest request = new ClaimRequest();
            request.setPaintId(beanImg.getId());
            request.setClaimTime(claimTime);
            // requests keeps each claim at its picture's original index, while records is filled
            // in reverse order.
            requests[i] = request;
        }

        List<BonusLinkEntity> links = new LinkedList<>();
        BonusLinkEntity linkEntity = new BonusLinkEntity();
        linkEntity.setLinkId(linkId);
        links.add(linkEntity);

        // The picture rows, claim records and link id are written all or nothing.
        database.runInTransaction(() -> writeBonusRecords(imgs, records, links));

        // Sync runs after the transaction has returned, with the same claim times that were just
        // stored locally.
        BonusSyncManager.getInstance().syncClaims(linkId, requests);
    }

    private void writeBonusRecords(List<ImgEntity> imgs, List<BonusImageEntity> records, List<BonusLinkEntity> links) {
        database.getImgDao().insertAll(imgs);
        database.getBonusDao().insertBonusImgs(records);
        database.getBonusDao().insertLinkIds(links);
    }


    public Observable<Boolean> isImgSaved(String id) {
        if (!initialized) {
            init3();
        }
        // No scheduler is set here, so the query runs on whichever thread subscribes.
        return Observable.fromCallable(() -> queryImgIdExists(id));
    }


    private Boolean queryImgIdExists(String id) throws Exception {
        // The id is compared against the stored bonus link ids, using equals in a linear scan.
        List<String> linkIdList = database.getBonusDao().getLinkIds();
        if (linkIdList != null && !linkIdList.isEmpty()) {
            for (String idTmp : linkIdList) {
                if (idTmp.equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 同步方法，请勿在主线程调用
     *
     * @param newsId 新闻id
     */
    @WorkerThread
    public Pair<List<NewsBean>, String> loadNewsSync(String newsId) {

        if (!initialized) {
            init3();
        }
        Logger.debug("ColorImageRepo2", "loadNesBeanSync");
        Logger.info("ColorImageRepo2", "send request");
        Request request = RequestBuilder.buildNews(baseUrl, newsId);
        Pair<NewsResponse, String> newsResponsePair = null;
        String etag = null;
        NewsResponse response = null;
        try {
            Call call = httpClient.newCall(request);
            Response rawResponse = FirebasePerfOkHttpClient.execute(call);
            newsResponsePair = ResponseParser.parsePair(rawResponse, NewsResponse.class);
            if (newsResponsePair != null) {
                response = newsResponsePair.first;
                etag = newsResponsePair.second;
            }
            etag = rawResponse.header("Etag");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the first value is null, not an empty list, so callers can tell a failed
        // request from an empty feed.
        if (response == null) {
            Logger.warn("ColorImageRepo2", "request null");
            return new Pair<>(null, etag);
        }
        // A missing news list in a parsed response becomes an empty list.
        final List<NewsBean> nier = response.getData().getNewsList();
        if (nier == null) {
            return new Pair<>(new LinkedList<NewsBean>(), etag);
        }
        return new Pair<>(nier, etag);
    }


    public Observable<RemoteBonusResponse> observeBonusRemote() {


        // A hand-written Observable: the whole request runs synchronously on the subscribing
        // thread, inside subscribeActual.
        return new Observable<RemoteBonusResponse>() {
            @Override
            protected void subscribeActual(Observer<? super RemoteBonusResponse> observer) {
                if (!initialized) {
                    init3();
                }
                Request request = RequestBuilder.buildRemoteBonusImage(baseUrl);
                Call call = httpClient.newCall(request);
                // Disposing cancels the OkHttp call, which makes a blocking execute fail with an
                // IOException. isDisposed reports the call's cancel state.
                observer.onSubscribe(new Disposable() {
                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });
                RemoteBonusResponse response;
                try {
                    Response rawResponse = FirebasePerfOkHttpClient.execute(call);
                    response = ResponseParser.parse(rawResponse, RemoteBonusResponse.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    observer.onError(e);
                    return;
                }
                // A null parse result, or data present without an image, is reported through
                // onError. A response whose data is null is still emitted as a success.
                if (response == null) {
                    observer.onError(new IOException("err resp"));
                    return;
                } else if (response.getData() != null) {
                    ImgEntity beanImg = response.getData().getImage();
                    if (beanImg == null) {
                        observer.onError(new IOException("err resp"));
                        return;
                    }
                    ImgUrlCoder.encodeImages(beanImg);
                }

                // At most one item is emitted, followed by completion.
                observer.onNext(response);
                observer.onComplete();
            }


        };
    }


    /**
     * 包装ImgEntity为ImgEntityAccessProxy，并添加access数据
     */
    public List<ImgEntityAccessProxy> wrapImgEntities(List<ImgEntity> imgs) {
        // The single-argument form shows categories, passing true.
        return wrapImgEntities(imgs, true);
    }

    /**
     * 包装ImgEntity为ImgEntityAccessProxy，并添加access数据
     */
    public List<ImgEntityAccessProxy> wrapImgEntities(List<ImgEntity> list, boolean displayCategory) {

        if ("cn".equals("gp") && PbnBilling.isVip()) {
            return wrapWithoutCategory(list);
        }
        return wrapWithDetails(list, displayCategory);
    }

    /**
     * Returns null for a null list. An empty list returns before init3 and before any database
     * query.
     */
    private List<ImgEntityAccessProxy> wrapWithDetails(List<ImgEntity> list, boolean displayCategory) {
        if (list == null) {
            return null;
        }
        int size = list.size();
        List<ImgEntityAccessProxy> models = new ArrayList<>(size);
        if (size == 0) {
            return models;
        }
        if (!initialized) {
            init3();
        }


        int category = 0;
        if (displayCategory) {
            if ("a".equals("b")) {
                // 显示未完成分类
                category = 1;
            } else if ("b".equals("b")) {
                // 不显示完成分类
                category = 2;
            } else {
                category = 3;
            }
        } else {
            // 不显示分类
            category = 2;
        }


        int i;
        // One batch query fetches the coloring records for every picture in the list.
        ArrayMap<String, ColoringRecord> detailMap = loadDetailMap(list);

        if (category == 0 || category == 3) {
            // 全部显示
            for (i = 0; i < size; i++) {
                ImgEntity imgEntity = list.get(i);


                // In this branch every picture is kept, and a "colored" type forces status 10, so
                // such a picture is looked up for a coloring record.
                if ("colored".equals(imgEntity.getType())) {
                    imgEntity.setStatus(10);
                }

                // Only status 10 pictures carry their coloring record; all others are wrapped
                // without one.
                if (imgEntity.getStatus() == 10) {
                    ColoringRecord coloringRecord = detailMap.get(imgEntity.getId());
                    if (coloringRecord == null) {
                        models.add(new ImgEntityAccessProxy(imgEntity, null));
                    } else {
                        models.add(new ImgEntityAccessProxy(imgEntity, coloringRecord));
                    }
                } else {
                    models.add(new ImgEntityAccessProxy(imgEntity, null));
                }

            }
        } else if (category == 1) {
            // 只显示未完成
            for (i = 0; i < size; i++) {
                ImgEntity imgEntity = list.get(i);

                // Pictures of type "colored" are dropped, so the result can be shorter than the
                // input.
                if ("colored".equals(imgEntity.getType())) {
                    continue;
                }

                if (imgEntity.getStatus() == 10) {
                    ColoringRecord coloringRecord = detailMap.get(imgEntity.getId());
                    if (coloringRecord == null) {
                        models.add(new ImgEntityAccessProxy(imgEntity, null));
                    } else {
                        models.add(new ImgEntityAccessProxy(imgEntity, coloringRecord));
                    }
                } else {
                    models.add(new ImgEntityAccessProxy(imgEntity, null));
                }

            }
        } else {

            // A picture that needs unlocking (access type not 0) gets its coloring record, if any;
            // a free one is wrapped without one. (Served pictures carry their unlock kind in
            // access; status stays 0 for them.)
            for (i = 0; i < size; i++) {
                ImgEntity imgEntity = list.get(i);
                if (imgEntity.getAccessType() != 0) {
                    ColoringRecord coloringRecord = detailMap.get(imgEntity.getId());
                    if (coloringRecord == null) {
                        models.add(new ImgEntityAccessProxy(imgEntity, null));
                    } else {
                        models.add(new ImgEntityAccessProxy(imgEntity, coloringRecord));
                    }
                } else {
                    models.add(new ImgEntityAccessProxy(imgEntity, null));
                }

            }
        }

        return models;
    }

    /**
     * Changes the passed entities in place: any status other than 20 becomes 0, so 10 turns into 0
     * while 20 stays 20. No coloring record is attached.
     */
    public List<ImgEntityAccessProxy> wrapAsUnclassified(List<ImgEntity> list) {
        if (list == null) {
            return null;
        }
        List<ImgEntityAccessProxy> models = new ArrayList<>(list.size());

        int i;
        for (i = 0; i < list.size(); i++) {
            ImgEntity imgEntity = list.get(i);

            if (imgEntity.getStatus() != 20) {
                imgEntity.setStatus(0);
            }

            models.add(new ImgEntityAccessProxy(imgEntity, null));
        }
        return models;
    }

    /**
     * Also changes the entities in place, setting every status to 0 and attaching no coloring
     * record.
     */
    public List<ImgEntityAccessProxy> wrapWithoutCategory(List<ImgEntity> list) {
        if (list == null) {
            return null;
        }
        List<ImgEntityAccessProxy> models = new ArrayList<>(list.size());

        int i;
        for (i = 0; i < list.size(); i++) {
            ImgEntity imgEntity = list.get(i);
            imgEntity.setStatus(0);
            models.add(new ImgEntityAccessProxy(imgEntity, null));
        }
        return models;
    }

    private ArrayMap<String, ColoringRecord> loadDetailMap(List<ImgEntity> imgs) {
        // Mirrors mapDetailsByIds, but the records come from the unlock DAO and are keyed by their
        // image id.
        String[] ids = new String[imgs.size()];
        for (int i = 0; i < imgs.size(); i++) {
            ImgEntity beanImg = imgs.get(i);
            if (beanImg != null) {
                ids[i] = beanImg.getId();
            }
        }
        if (!initialized) {
            init3();
        }
        ImgDetailDao dao = database.getUnlockDao();

        ArrayMap<String, ColoringRecord> detailMap = new ArrayMap<>();
        List<ColoringRecord> list = dao.queryByIds(ids);
        for (int i = 0, size = list.size(); i < size; i++) {
            ColoringRecord detail = list.get(i);
            if (detail == null) {
                continue;
            }
            detailMap.put(detail.getImgId(), detail);
        }
        return detailMap;
    }

    public ColoringRecord getImgDetail(String imgId) {
        // A null id returns null without touching the database.
        if (imgId == null) {
            return null;
        }
        if (!initialized) {
            init3();
        }
        return database.getUnlockDao().queryById(imgId);
    }


    public void markImgAccessed(String imgId) {
        if (imgId == null) {
            return;
        }
        if (!initialized) {
            init3();
        }
        ColoringRecord coloringRecord = new ColoringRecord();
        coloringRecord.setImgId(imgId);

        // The update time is stored in milliseconds, unlike the seconds used for bonus claim
        // times.
        coloringRecord.setUpdateTime(System.currentTimeMillis());
        database.getUnlockDao().insert(coloringRecord);
    }
    /**
     * Extends ParseCallback so the parser can write its error into the same object that carries
     * the categories back to the caller.
     */
    class CategoryResult extends ParseCallback {
        List<CategoryEntity> categories;
    }

    public void deleteLocalImg(String id) {
        // Runs the delete on the io scheduler and subscribes without observers, so the caller gets
        // no result and no error.
        Observable.fromCallable(() -> deleteImgSync(id)).subscribeOn(Schedulers.io()).subscribe();
    }

    private Integer deleteImgSync(String id) throws Exception {
        if (!initialized) {
            init3();
        }
        database.getTagDao().deleteById(id);
        LocalDataModel.INSTANCE.deleteById(id);
        // RxJava 2's fromCallable does not allow a null value, so a constant is returned to signal
        // completion.
        return 1;
    }

    public Observable<PackListResponse> fetchPackList() {
        // Built the same way as observeBonusRemote, but a response whose isSuccess is false is
        // also turned into an error.
        return new Observable<PackListResponse>() {
            @Override
            protected void subscribeActual(Observer<? super PackListResponse> observer) {
                if (!initialized) {
                    init3();
                }
                Request request = RequestBuilder.buildPackList(baseUrl);
                Call call = httpClient.newCall(request);
                observer.onSubscribe(new Disposable() {
                    @Override
                    public void dispose() {
                        call.cancel();
                    }

                    @Override
                    public boolean isDisposed() {
                        return call.isCanceled();
                    }
                });
                PackListResponse response;
                try {
                    Response rawResponse = FirebasePerfOkHttpClient.execute(call);
                    response = ResponseParser.parse(rawResponse, PackListResponse.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    observer.onError(e);
                    return;
                }
                if (response == null) {
                    observer.onError(new IOException("err resp"));
                    return;
                }
                if (!response.isSuccess()) {
                    observer.onError(new IOException("err resp"));
                    return;
                }
                observer.onNext(response);
                observer.onComplete();
            }

        };
    }

    public Observable<Result<ActionEntity>> observeClassify(String id) {
        // Runs on the shared single-thread executor, so this read is ordered with insertClassify
        // calls.
        return Observable.fromCallable(() -> queryClassifyById(id)).subscribeOn(Schedulers.from(executor));
    }


    private Result<ActionEntity> queryClassifyById(String id) throws Exception {
        // An empty or null id returns an empty Result without initializing the database; so does a
        // missing row.
        if (TextUtils.isEmpty(id)) {
            return Result.empty();
        }
        if (!initialized) {
            init3();
        }
        ActionEntity entity = database.getRecentDao().queryActionById(id);
        if (entity == null) {
            return Result.empty();
        } else {
            return new Result<>(entity);
        }
    }


    public Observable<Long> insertClassify(ActionEntity entity) {
        // Queued on the same single thread as observeClassify, so a read subscribed after this
        // insert sees it.
        return Observable.fromCallable(() -> insertClassifySync(entity)).subscribeOn(Schedulers.from(executor));
    }


    private Long insertClassifySync(ActionEntity entity) throws Exception {
        // -1 marks a null entity. Types 0, 4 and 5 are never stored and return 0, and both cases
        // return before init3.
        if (entity == null) {
            return -1L;
        }
        int type = entity.getType();
        if (type == 4 || type == 0 || type == 5) {
            Logger.debug("ColorImageRepo2", "ignore insert for classify", entity.getImgId(), type);
            return 0L;
        }
        if (!initialized) {
            init3();
        }
        Logger.debug("ColorImageRepo2", "insert classify thread : " + Thread.currentThread().getId() + ", db isOpen : " + database.isOpen(), entity.getImgId(), type);
        // Returns the value from insertAction as is.
        long result = database.getRecentDao().insertAction(entity);
        Logger.debug("ColorImageRepo2", "insert classify result : " + result);
        return result;
    }
}
