/*
 * Loads pages of images for a gallery key from the network or the local database. Network results
 * are saved to the database, and each entity gets the tag, state and timestamp stored locally for
 * it. The results reach the onDataLoaded and onLoadFailed hooks as wrapped proxies. loadData
 * fetches one 20-item page, either asynchronously through OkHttp or, for local reads, on the
 * shared single-thread executor. loadDataWithFilter runs a QueryCallable on that executor, which
 * keeps reading 20-item pages until the filter has accepted enough entities or the source runs
 * out. Both paths record loading, page, reachedEnd and lastId under one lock, which callers read
 * through the getters; starting a load cancels the previous one of the same kind.
 */
package com.minovex.business.library.gallery;

import android.util.ArrayMap;

import com.debug.log.Logger;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.analyze.ListRequestAnalyze;
import com.minovex.data.parser.ImgUrlCoder;
import com.minovex.business.pay.PbnBilling;
import com.minovex.data.LocalDataModel;
import com.minovex.data.time.ActiveDays;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.dao.FinishedDao;
import com.minovex.data.db.entities.ImgBrief;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.ImgRecord;
import com.minovex.data.local.LocalDataSource;
import com.minovex.data.local.LocalDataSourceImpl;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.restful.bean.PaintListResponse;
import com.minovex.restful.connectivity.ConnectivityChecker;
import com.minovex.restful.net.RequestBuilder;
import com.minovex.restful.net.ResponseParser;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class GalleryLoader {

    /**
     * Static and single-threaded, so local queries and filtered loads from every loader instance
     * run one at a time, in submission order, on the thread named GalleryLoad.
     */
    private static final ExecutorService loadExecutor
            = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "GalleryLoad");
        }
    });

    /**
     * Last network call started by loadData. It is not guarded by lock, and onFailure compares
     * against it to ignore calls that a newer load replaced.
     */
    private Call currentCall;

    /**
     * Guards loading, reachedEnd, page and lastId, which are written from OkHttp callback threads
     * and the GalleryLoad thread and read by callers.
     */
    private final Object lock = new Object();

    private boolean loading;
    private boolean reachedEnd;

    private int page = 0;

    /**
     * Id returned by TestPaintsPicker when a first page is processed; later pages drop entities
     * with this id as repeats.
     */
    private String lastId;

    /**
     * When false, neither load path builds a request with the first-page flag, so test paints are
     * never merged and lastId is never set by this loader's requests.
     */
    private final boolean preferCache;

    /**
     * Subscription of the latest loadDataWithFilter query, disposed when the next one starts.
     */
    private Disposable disposable;

    public GalleryLoader(boolean preferCache) {
        this.preferCache = preferCache;
    }

    public boolean isLoading() {
        synchronized (lock) {
            return loading;
        }
    }

    public boolean isReachedEnd() {
        synchronized (lock) {
            return reachedEnd;
        }
    }

    public int getPage() {
        synchronized (lock) {
            return page;
        }
    }

    /**
     * Cancels only the loadData network call; a filtered query is left to its disposable.
     */
    public void cancelRequest() {
        if (currentCall != null) {
            currentCall.cancel();
        }
    }

    /**
     * A refresh forces offset 0 and, when report is set, creates a tracker; non-refresh loads are
     * never tracked. A null source returns without touching the loading flag.
     */
    public void loadData(String source, int offset, boolean isRefresh, boolean localOnly,
                         boolean report) {
        if (source == null) {
            return;
        }
        ListRequestAnalyze.ListRequestTracker analytics = null;
        if (isRefresh) {
            if (report) {
                analytics = new ListRequestAnalyze.ListRequestTracker();
            }
            offset = 0;
        }

        if (analytics != null) {
            analytics.start(false);
        }

        boolean firstPage;
        synchronized (lock) {
            firstPage = offset == 0;
            loading = true;
        }
        // Cancelling makes the old call fail. Its onFailure then finds that currentCall has been
        // replaced (it is assigned below) and returns without reporting.
        if (currentCall != null) {
            currentCall.cancel();
        }
        Logger.debug("LibGalleryLoader", "loadData " + source + " " + offset + " " + localOnly);
        if (localOnly) {
            // Local reads use a page size of 20 with offset as the page index, so offset 2 reads
            // rows 40 to 59. The task clears loading itself.
            LocalQueryTask task = new LocalQueryTask(source, 20, offset, isRefresh);
            loadExecutor.submit(task);
            return;
        } else {
            // The first-page flag reaches the request only when preferCache is set and offset is
            // 0.
            if (preferCache) {
                firstPage = firstPage && offset == 0;
            } else {
                firstPage = false;
            }
            Request req = RequestBuilder.build(ColorImageRepo.baseUrl, source, 20, offset, firstPage);
            final boolean finalFirstPage = firstPage;
            final ListRequestAnalyze.ListRequestTracker callTracker = analytics;
            if (callTracker != null) {
                callTracker.recordUrl(req);
            }
            currentCall = ColorImageRepo.getInstance().getHttpClient().newCall(req);
            // This offset becomes the page recorded, either by toProxyList or by the empty-result
            // branch.
            final int startPage = offset;
            FirebasePerfOkHttpClient.enqueue(currentCall, new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // Cancelled calls also arrive here. A call that a newer loadData replaced
                    // returns early, so it neither fires onLoadFailed nor clears the newer load's
                    // loading flag.
                    if (call != currentCall) {
                        return;
                    }
                    if (callTracker != null) {
                        callTracker.recordIOError(e);
                    }
                    if (callTracker != null) {
                        reportAnalytics(callTracker);
                    }
                    if (callTracker != null) {
                        callTracker.finish(false);
                    }
                    onLoadFailed(isRefresh);
                    synchronized (lock) {
                        loading = false;
                    }
                }

                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    if (callTracker != null) {
                        callTracker.recordResponse(response);
                    }
                    PaintListResponse result = null;
                    // An unsuccessful HTTP status is closed and handled like a parse failure,
                    // ending in onLoadFailed.
                    if (!response.isSuccessful()) {
                        result = null;
                        response.close();
                    } else {
                        ResponseParser.ParseCallback info = new ResponseParser.ParseCallback();
                        result = ResponseParser.parse(response, PaintListResponse.class, info);
                        if (callTracker != null) {
                            callTracker.recordBeanResult(result, info);
                        }
                    }
                    if (result != null && result.isSuccess()) {
                        List<ImgEntity> entities = result.getPaintList().getEntities();
                        int removed = 0;
                        // The first page merges test paints into entities and remembers the id
                        // TestPaintsPicker returns, for duplicate removal on later pages.
                        if (finalFirstPage) {
                            String lastId = TestPaintsPicker
                                    .appendTestPaint(result.getPaintList().getTestPaints(), entities);
                            synchronized (lock) {
                                GalleryLoader.this.lastId = lastId;
                            }
                        } else if (entities != null) {
                            // remove duplicate item
                            String lastId;
                            synchronized (lock) {
                                lastId = GalleryLoader.this.lastId;
                            }
                            // Every entity with the remembered id is removed and counted, so the
                            // end check below can still count it toward a full page.
                            if (lastId != null) {
                                Iterator<ImgEntity> iter = entities.iterator();
                                while (iter.hasNext()) {
                                    ImgEntity next = iter.next();
                                    if (next.getId().equals(lastId)) {
                                        iter.remove();
                                        removed++;
                                    }
                                }
                            }
                        }

                        // A page left empty after removal counts as the end: page is set to this
                        // offset, and onDataLoaded receives null rather than an empty list.
                        if (entities == null || entities.size() == 0) {
                            synchronized (lock) {
                                page = startPage;
                                reachedEnd = true;
                            }
                            if (callTracker != null) {
                                callTracker.finish(false);
                            }
                            if (callTracker != null) {
                                reportAnalytics(callTracker);
                            }
                            onDataLoaded(null, isRefresh, false);
                        } else {
                            if (callTracker != null) {
                                callTracker.finish(true);
                            }
                            List<ImgEntityAccessProxy> proxies = toProxyList(entities, startPage, source);
                            // toProxyList sets reachedEnd from the remaining size alone, so it is
                            // recomputed here counting the removed duplicates. For example, 19
                            // kept plus 1 removed gives 20, which is not below 20, so loading can
                            // continue.
                            if (removed > 0) {
                                synchronized (lock) {
                                    reachedEnd = entities.size() + removed < 20;
                                }
                            }
                            onDataLoaded(proxies, isRefresh, false);
                        }
                    } else {
                        if (callTracker != null) {
                            callTracker.finish(false);
                        }
                        if (callTracker != null) {
                            reportAnalytics(callTracker);
                        }
                        onLoadFailed(isRefresh);
                    }
                    // Cleared only after the hooks have run, so isLoading is still true inside
                    // onDataLoaded and onLoadFailed for network page loads.
                    synchronized (lock) {
                        loading = false;
                    }
                }
            });
        }
    }

    /**
     * Skips cancelled trackers; otherwise starts an asynchronous connectivity check whose result
     * goes to the tracker's callback.
     */
    private static void reportAnalytics(ListRequestAnalyze.ListRequestTracker analytics) {
        if (analytics.isCancelled()) {
            return;
        }
        ConnectivityChecker.getInstance().checkAsync(analytics.createCallback());
    }

    /**
     * Empty hooks for subclasses. They run on an OkHttp callback thread or the GalleryLoad thread
     * and are never switched to the main thread here. proxies is null when a network page came
     * back empty.
     */
    protected void onDataLoaded(List<ImgEntityAccessProxy> proxies,
                                boolean isRefresh, boolean isLocal) {
    }

    protected void onLoadFailed(boolean isRefresh) {
    }

    public List<ImgEntityAccessProxy> toProxyList(List<ImgEntity> entities, int page, String queryKey) {
        return toProxyListFiltered(entities, page, queryKey, false, false);
    }

    /**
     * Requires a non-null list. It sets reachedEnd when fewer than 20 entities arrive and records
     * page. It then saves one ImgRecord per entity under queryKey, plus the entities themselves,
     * in a single database transaction before wrapping them.
     */
    public List<ImgEntityAccessProxy> toProxyListFiltered(List<ImgEntity> entities, int page, String queryKey,
                                                          boolean filterByCategoryLanguage, boolean isGallery) {
        synchronized (lock) {
            GalleryLoader.this.reachedEnd = entities.size() < 20;
            GalleryLoader.this.page = page;
        }

        // save to database
        List<ImgRecord> records = new LinkedList<>();
        ArrayMap<String, ImgBrief> arrayMap = mapInfoById(entities);
        // Each entity is changed in place: its image URLs are encoded and its tag, state and
        // timestamp are copied from its local brief. When no brief exists, the tag is cleared and
        // the state set to 0.
        for (ImgEntity entity : entities) {
            ImgRecord record = new ImgRecord();
            record.setImgId(entity.getId());
            record.setKey(queryKey);
            records.add(record);
            ImgUrlCoder.encodeImages(entity);
            ImgBrief brief = arrayMap.get(entity.getId());
            if (brief != null) {
                entity.setTag(brief.getTag());
                entity.setState(brief.getState());
                entity.setTimestamp(brief.getTimestamp());
            } else {
                entity.setTag(null);
                entity.setState(0);
            }

        }

        ColorImageRepo.getInstance().init3();
        ColorDatabase database = ColorImageRepo.getInstance().getDatabase();
        database.runInTransaction(() -> saveEntities(database, records, entities));

        if (filterByCategoryLanguage && "cn".equals("gp")) {
            if (isGallery) {
                return ColorImageRepo.getInstance().wrapWithoutCategory(entities);
            } else if (PbnBilling.isVip()) {
                return ColorImageRepo.getInstance().wrapAsUnclassified(entities);
            }
        }

        return ColorImageRepo.getInstance().wrapImgEntities(entities);

    }

    /**
     * Collects ids in list order, leaving null slots for null entities, then keys the non-null
     * briefs from LocalDataModel by id. A later brief with the same id replaces an earlier one.
     */
    private static ArrayMap<String, ImgBrief> mapInfoById(List<ImgEntity> entities) {
        String[] ids = new String[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            ImgEntity entity = entities.get(i);
            if (entity != null) {
                ids[i] = entity.getId();
            }
        }
        ArrayMap<String, ImgBrief> arrayMap = new ArrayMap<>();
        List<ImgBrief> localInfos = LocalDataModel.INSTANCE.getByIds(ids);
        for (ImgBrief info : localInfos) {
            if (info == null) {
                continue;
            }
            arrayMap.put(info.getId(), info);
        }
        return arrayMap;
    }

    /**
     * Decides which entities a filtered load keeps. Rejected entities are still enriched and, on
     * the network path, still saved.
     */
    public interface ImgEntityFilter {
        boolean matches(ImgEntity entity);
    }

    /**
     * @param source      Gallery key, used for the request and to query the local db.
     * @param offset      Start page.
     * @param isRefresh   Is refresh. If true, offset will be ignored and set to 0.
     * @param preferCache If true, images are read from the local db only, otherwise they are
     *                    requested from the network.
     */
    public void loadDataWithFilter(String source, int offset, boolean isRefresh, boolean preferCache,
                                   boolean report, ImgEntityFilter filter) {
        // The preferCache argument picks the local or network path. This loader's preferCache
        // field is passed separately as the first-page permission for network requests.
        if (source == null) {
            return;
        }
        // Disposing the earlier subscription stops it from delivering to its observer, so only the
        // newest filtered query calls the hooks.
        if (disposable != null) {
            disposable.dispose();
        }
        synchronized (lock) {
            loading = true;
        }
        // A filtered load aims for at least 6 matching entities and reads whole 20-item pages
        // until it has them.
        int count = 6;
        if (isRefresh) {
            offset = 0;
        }
        ListRequestAnalyze.ListRequestTracker listAnalytics = null;
        if (report && isRefresh) {
            listAnalytics = new ListRequestAnalyze.ListRequestTracker();
        }
        if (listAnalytics != null) {
            listAnalytics.start(true);
        }
        final ListRequestAnalyze.ListRequestTracker finalListAnalytics = listAnalytics;
        // fromCallable emits one LoadResult and then completes. With no observeOn, the observer
        // runs on the GalleryLoad thread.
        Observable.fromCallable(new QueryCallable(source, offset, count, preferCache, filter,
                this.preferCache, listAnalytics))
                .subscribeOn(Schedulers.from(loadExecutor))
                .subscribe(new Observer<LoadResult>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(LoadResult result) {
                        if (result.success) {
                            synchronized (lock) {
                                page = result.page;
                                reachedEnd = result.reachedEnd;
                            }
                            if (finalListAnalytics != null) {
                                finalListAnalytics.finish(true);
                            }
                            // A successful load goes to connectivity reporting only when it
                            // returned no items.
                            if (finalListAnalytics != null && result.items.isEmpty()) {
                                reportAnalytics(finalListAnalytics);
                            }
                            // isLocal mirrors the preferCache argument, telling the hook which
                            // path produced the items.
                            onDataLoaded(result.items, isRefresh, preferCache);
                        } else {
                            if (finalListAnalytics != null) {
                                finalListAnalytics.finish(false);
                            }
                            if (finalListAnalytics != null) {
                                reportAnalytics(finalListAnalytics);
                            }
                            onLoadFailed(isRefresh);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (finalListAnalytics != null) {
                            finalListAnalytics.finish(false);
                        }
                        if (finalListAnalytics != null) {
                            reportAnalytics(finalListAnalytics);
                        }
                        onLoadFailed(isRefresh);
                        synchronized (lock) {
                            loading = false;
                        }
                    }

                    @Override
                    public void onComplete() {
                        synchronized (lock) {
                            loading = false;
                        }
                    }
                });
    }

    /**
     * Reads 20 rows at a time from the finished-image table, starting at row page*20, and adds
     * filter matches to dest. It stops at a short page or once dest holds maxCount entities. For
     * example, maxCount 6 with 3 matches per page reads pages 0 and 1 and reports page 1. Always
     * returns true; reachedEnd and page_Out are one-element out parameters.
     */
    private static boolean fillFromLocal(List<ImgEntity> dest, String query, int maxCount, int page,
                                         ImgEntityFilter filter, boolean[] reachedEnd, int[] page_Out) {
        do {
            List<ImgEntity> entities = ColorImageRepo.getInstance().getDatabase()
                    .getFinishedDao().query(query, 20, page * 20);
            boolean endPage = false;
            if (entities.size() < 20) {
                endPage = true;
            }

            ArrayMap<String, ImgBrief> arrayMap = mapInfoById(entities);

            for (ImgEntity entity : entities) {
                // The entity is added before its tag and state are set, but dest holds the same
                // object and so sees those updates.
                if (filter.matches(entity)) {
                    dest.add(entity);
                }
                ImgBrief brief = arrayMap.get(entity.getId());
                if (brief != null) {
                    entity.setTag(brief.getTag());
                    entity.setState(brief.getState());
                    entity.setTimestamp(brief.getTimestamp());
                } else {
                    entity.setTag(null);
                    entity.setState(0);
                }
                ImgUrlCoder.encodeImages(entity);
            }

            if (endPage || dest.size() >= maxCount) {
                page_Out[0] = page;
                reachedEnd[0] = endPage;
                return true;
            }

            page++;
        } while (true);
    }

    /**
     * Network counterpart of fillFromLocal: fetches page after page synchronously on the calling
     * thread, saving each page and adding filter matches to dest. Returns false on an IO error or
     * an unsuccessful or unparsed response, leaving the out parameters untouched. Pages already
     * saved stay saved.
     */
    private boolean fillFromNetwork(List<ImgEntity> dest, String query, int maxCount, int page, ImgEntityFilter filter,
                                    boolean[] reachedEnd, int[] page_Out, boolean firstPage,
                                    ListRequestAnalyze.ListRequestTracker listAnalytics) {
        boolean reachEnd;
        boolean failed;
        do {
            reachEnd = false;
            // Only page 0 may carry the first-page flag, and only when firstPage allows it.
            boolean firstQuery = firstPage && page == 0;
            Request request = RequestBuilder.build(ColorImageRepo.baseUrl, query, 20, page, firstQuery);
            if (listAnalytics != null) {
                listAnalytics.recordUrl(request);
            }
            Call call = ColorImageRepo.getInstance().getHttpClient().newCall(request);
            PaintListResponse response;
            try {
                Response resp = FirebasePerfOkHttpClient.execute(call);
                if (listAnalytics != null) {
                    listAnalytics.recordResponse(resp);
                }
                ResponseParser.ParseCallback info = new ResponseParser.ParseCallback();
                response = ResponseParser.parse(resp, PaintListResponse.class, info);
                // The parsed result is recorded only for a successful HTTP status.
                if (listAnalytics != null && resp.isSuccessful()) {
                    listAnalytics.recordBeanResult(response, info);
                }
            } catch (IOException e) {
                if (listAnalytics != null) {
                    listAnalytics.recordIOError(e);
                }
                response = null;
                e.printStackTrace();
            }
            if (response != null && response.isSuccess()) {
                List<ImgEntity> entities = response.getPaintList().getEntities();
                int removed = 0;
                if (firstQuery) {
                    List<ImgEntity> testPaints = response.getPaintList().getTestPaints();
                    // Test paints are merged and lastId replaced only when the response carries
                    // them.
                    if (testPaints != null) {
                        String lastId = TestPaintsPicker.appendTestPaint(testPaints, entities);
                        synchronized (lock) {
                            this.lastId = lastId;
                        }
                    }
                } else {
                    String lastId;
                    synchronized (lock) {
                        lastId = this.lastId;
                    }

                    // only the first item can repeat the previous page's last item
                    if (lastId != null && entities != null) {
                        for (Iterator iterator = entities.iterator(); iterator.hasNext(); ) {
                            ImgEntity next = (ImgEntity) iterator.next();
                            if (next.getId().equals(lastId)) {
                                iterator.remove();
                                removed++;
                            }
                            break;
                        }
                    }
                }

                // A missing list ends the load successfully, with the page unchanged, rather than
                // failing.
                if (entities == null) {
                    reachEnd = true;
                    failed = false;
                    break;
                }

                // save to database
                List<ImgRecord> records = new LinkedList<>();
                ArrayMap<String, ImgBrief> arrayMap = mapInfoById(entities);
                for (ImgEntity entity : entities) {
                    ImgRecord record = new ImgRecord();
                    record.setImgId(entity.getId());
                    record.setKey(query);
                    records.add(record);
                    ImgUrlCoder.encodeImages(entity);
                    ImgBrief brief = arrayMap.get(entity.getId());
                    if (brief != null) {
                        entity.setTag(brief.getTag());
                        entity.setState(brief.getState());
                        entity.setTimestamp(brief.getTimestamp());
                    } else {
                        entity.setTag(null);
                        entity.setState(0);
                    }
                }

                ColorImageRepo.getInstance().init3();
                ColorDatabase database = ColorImageRepo.getInstance().getDatabase();
                database.runInTransaction(() -> saveEntities(database, records, entities));
                // A removed duplicate counts toward a full page: 19 kept plus 1 removed is 20, so
                // the next page is still requested.
                if (entities.size() + removed < 20) {
                    reachEnd = true;
                }
                for (ImgEntity entity : entities) {
                    if (filter.matches(entity)) {
                        dest.add(entity);
                    }
                }
                // page is not advanced on exit, so page_Out holds the last page read rather than
                // the next one.
                if (reachEnd || dest.size() >= maxCount) {
                    failed = false;
                    break;
                }
                page++;
            } else {
                failed = true;
                break;
            }
        } while (true);

        if (failed) {
            return false;
        }
        reachedEnd[0] = reachEnd;
        page_Out[0] = page;
        return true;
    }

    /**
     * Runs inside the caller's transaction. Builds parallel key and id arrays from the records for
     * replaceKeys, then inserts the records and the entities. Both lists come from the same loop
     * and have the same size.
     */
    private static void saveEntities(ColorDatabase database,
                                     List<ImgRecord> records, List<ImgEntity> entities) {
        FinishedDao dao = database.getFinishedDao();
        int size = records.size();
        String[] keys = new String[size];
        String[] ids = new String[size];
        for (int j = 0; j < size; j++) {
            ImgRecord itemRecord = records.get(j);
            keys[j] = itemRecord.getKey();
            ids[j] = itemRecord.getImgId();
        }
        dao.replaceKeys(keys, ids);
        dao.insertAll(records);
        database.getImgDao().insertAll(entities);
    }

    /**
     * Returns null for null input and a new empty list for an empty one. Otherwise each proxy
     * becomes a GalleryItem, in the same order. Its second argument is true only when the proxy's
     * day equals the current active day, and its third reports whether the local data source
     * contains the proxy's id.
     */
    public static List<GalleryItem> toGalleryItems(List<ImgEntityAccessProxy> proxies) {
        if (proxies == null) {
            return null;
        }
        if (proxies.size() == 0) {
            return new LinkedList<>();
        }
        int currentDay = ActiveDays.getCurrentDay();
        LocalDataSource localDataSource = LocalDataSourceImpl.getInstance();
        LinkedList<GalleryItem> dest = new LinkedList<>();
        for (ImgEntityAccessProxy proxy : proxies) {
            if (proxy.getDay() == currentDay) {
                dest.add(new GalleryItem(proxy, true, localDataSource.contains(proxy.getId())));
            } else {
                dest.add(new GalleryItem(proxy, false, localDataSource.contains(proxy.getId())));
            }
        }
        return dest;
    }

    /**
     * Result of one QueryCallable run. page and reachedEnd come from the fill methods' out
     * parameters, and items is set only when success is true.
     */
    private static class LoadResult {
        boolean success;
        int page;
        boolean reachedEnd;
        List<ImgEntityAccessProxy> items;
    }

    /**
     * Single-page local read used by loadData. Reads pageSize rows at offset pageIndex*pageSize
     * and marks the end when the list is null or short. It clears loading before calling
     * onDataLoaded with isLocal true.
     */
    private class LocalQueryTask implements Runnable {
        int pageSize;
        int pageIndex;
        String query;
        boolean isRefresh;

        LocalQueryTask(String query, int pageSize, int pageIndex, boolean isRefresh) {
            this.pageSize = pageSize;
            this.pageIndex = pageIndex;
            this.query = query;
            this.isRefresh = isRefresh;
        }

        @Override
        public void run() {
            List<ImgEntity> entities = ColorImageRepo.getInstance().getDatabase()
                    .getFinishedDao().query(query, pageSize, pageIndex * pageSize);
            boolean reachEnd = entities == null || entities.size() < pageSize;
            List<ImgEntityAccessProxy> result = ColorImageRepo.getInstance().wrapImgEntities(entities);
            if (result != null) {
                ArrayMap<String, ImgBrief> arrayMap = mapInfoById(entities);
                for (ImgEntityAccessProxy proxy : result) {
                    ImgBrief brief = arrayMap.get(proxy.getId());
                    // Entities without a local brief get state 1 here, and their tag and timestamp
                    // are left as the wrapper produced them.
                    if (brief == null) {
                        proxy.setState(1);
                    } else {
                        proxy.setState(brief.getState());
                        proxy.setTag(brief.getTag());
                        proxy.setTimestamp(brief.getTimestamp());
                    }
                    ImgUrlCoder.encodeImages(proxy);
                }
            }
            synchronized (lock) {
                reachedEnd = reachEnd;
                page = pageIndex;
                loading = false;
            }
            onDataLoaded(result, isRefresh, true);
        }
    }

    /**
     * Runs one filtered load on the GalleryLoad thread and wraps the matching entities into
     * proxies. The local path always succeeds; the network path succeeds only when fillFromNetwork
     * does.
     */
    private class QueryCallable implements Callable<LoadResult> {

        private final String query;
        private final int startPage;
        private final int limit;
        private final boolean useLocal;
        private final ImgEntityFilter filter;
        /**
         * Holds the loader's preferCache field and becomes fillFromNetwork's firstPage argument.
         */
        private final boolean firstPageOnly;
        private final ListRequestAnalyze.ListRequestTracker analytics;

        QueryCallable(String query, int startPage, int limit,
                      boolean useLocal, ImgEntityFilter filter, boolean firstPageOnly,
                      ListRequestAnalyze.ListRequestTracker analytics) {
            this.filter = filter;
            this.startPage = startPage;
            this.query = query;
            this.limit = limit;
            this.useLocal = useLocal;
            this.firstPageOnly = firstPageOnly;
            this.analytics = analytics;
        }

        public LoadResult execute() {
            if (useLocal) {
                boolean[] reachedEnd = new boolean[1];
                int[] page_Out = new int[1];
                LinkedList<ImgEntity> itemsDest = new LinkedList<>();
                fillFromLocal(itemsDest, query, limit, startPage, filter, reachedEnd, page_Out);
                LoadResult loadReslut = new LoadResult();
                loadReslut.success = true;
                loadReslut.reachedEnd = reachedEnd[0];
                loadReslut.page = page_Out[0];
                loadReslut.items = ColorImageRepo.getInstance().wrapImgEntities(itemsDest);
                return loadReslut;
            } else {
                LinkedList<ImgEntity> itemsDest = new LinkedList<>();
                boolean[] reachedEnd = new boolean[1];
                int[] page_Out = new int[1];
                LoadResult loadReslut = new LoadResult();
                if (fillFromNetwork(itemsDest, query, limit, startPage, filter, reachedEnd,
                        page_Out, firstPageOnly, analytics)) {
                    loadReslut.success = true;
                    loadReslut.reachedEnd = reachedEnd[0];
                    loadReslut.page = page_Out[0];
                    loadReslut.items = ColorImageRepo.getInstance().wrapImgEntities(itemsDest);
                } else {
                    loadReslut.success = false;
                }
                return loadReslut;
            }
        }

        @Override
        public LoadResult call() throws Exception {
            return execute();
        }
    }
}
