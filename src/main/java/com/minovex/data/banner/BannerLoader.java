/*
 * Loads banners in two stages: a cached JSON file is read on a background thread, and 3 seconds
 * after that result is delivered a network request runs. The request resolves each banner link,
 * downloads and copies each picture into a private folder, and replaces the cache. Both stages are
 * AsyncTasks on the thread-pool executor, and their results reach a BannerLoadCallback through
 * onLocalLoaded and onRemoteLoaded, which drop results once the activity is finishing or
 * destroyed. load calls cancel first, so one loader runs one chain at a time. The cache file and
 * the pictures live under ColorCachePaths.bannerDir().
 */
package com.minovex.data.banner;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.debug.log.Logger;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.App;
import com.minovex.GlideApp;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.common.util.DeviceUtils;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.FileCopyUtils;
import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.banner.BannerResponse;
import com.minovex.restful.bean.banner.BannerResponseItem;
import com.minovex.restful.net.RequestBuilder;
import com.minovex.restful.net.ResponseParser;
import com.minovex.fileutil.TextFileUtils;
import com.tapgames.coloringtap.R;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BannerLoader {

    /**
     * Deletes the cached JSON and the picture folder contents; the remote task calls this when the
     * server returns an empty banner list.
     */
    static void clearCache() {
        clearCacheFiles();
    }

    private final Activity activity;

    /**
     * Used only to delay the remote request; the delayed runnable runs on this handler's looper
     * thread.
     */
    private final Handler handler;

    private RemoteLoadTask remoteTask;

    private LocalLoadTask localTask;

    /**
     * Kept so that cancel can remove the delayed remote request before it fires.
     */
    private Runnable pendingRemote;

    public BannerLoader(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Does nothing for a finishing or destroyed activity; the results arrive later through
     * onPostExecute on the main thread.
     */
    public void load(BannerLoadCallback callback) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // Stops a previous chain's pending request and running tasks, so results from an older
        // call never reach the new callback.
        cancel();
        BannerLoader loader = this;
        localTask = new LocalLoadTask(data -> loader.onLocalLoaded(callback, data));
        localTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * data is null when the cache is missing, is in another language or fails to parse, so
     * callback.onLocalLoaded must accept null. The remote stage is scheduled whatever the local
     * result is.
     */
    private void onLocalLoaded(BannerLoadCallback callback, BannerData data) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        callback.onLocalLoaded(data);

        // wait for 3 seconds, then request the remote banners
        BannerLoader loader = this;
        pendingRemote = () -> loader.loadRemote(callback);
        // The delay is 3000 ms, counted from the moment the local result was delivered, not from
        // the call to load.
        handler.postDelayed(pendingRemote, 3000);
    }

    /**
     * Runs when the delay elapses and replaces any earlier remoteTask reference.
     */
    private void loadRemote(BannerLoadCallback callback) {
        BannerLoader loader = this;
        remoteTask = new RemoteLoadTask(
                data -> loader.onRemoteLoaded(callback, data));
        remoteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * RemoteLoadTask.deliver already filters out null, so this check repeats that rule. An empty
     * server list still arrives here as a non-null BannerData with null items.
     */
    private void onRemoteLoaded(BannerLoadCallback callback, BannerData data) {
        if (activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (data != null) {
            callback.onRemoteLoaded(data);
        }
    }

    /**
     * Each reference is nulled after use, so repeated calls do nothing extra. Cancelling with true
     * interrupts a running background thread, and each task's onCancelled then clears its callback
     * so no result is delivered.
     */
    public void cancel() {
        if (pendingRemote != null) {
            handler.removeCallbacks(pendingRemote);
            pendingRemote = null;
        }
        if (localTask != null) {
            localTask.cancel(true);
            localTask = null;
        }
        if (remoteTask != null) {
            remoteTask.cancel(true);
            remoteTask = null;
        }
    }

    /**
     * Wraps the language and items in a BannerData, overwrites data.json with its JSON and returns
     * the same object, so the caller delivers exactly what was cached. items may be null, which is
     * how an empty server list is stored.
     */
    private static BannerData saveCache(String lan, BannerItem[] items) {
        BannerData data = new BannerData();
        data.setData(items);
        data.setLan(lan);
        String json = GsonUtil.toJson(data);

        File json_file = getCacheFile();
        if (json_file.exists()) {
            json_file.delete();
        }
        TextFileUtils.writeText(json_file, json);
        return data;
    }

    /**
     * Fixed file name inside the banner directory; this method does not create the directory.
     */
    private static File getCacheFile() {
        File dir = ColorCachePaths.bannerDir();
        return new File(dir, "data.json");
    }

    /**
     * Creates the pics folder on demand, so callers can list it or copy into it without checking.
     */
    private static File getPicsDir() {
        File file = new File(ColorCachePaths.bannerDir(), "pics");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private static void clearCacheFiles() {
        getCacheFile().delete();
        //noinspection ResultOfMethodCallIgnored
        FileCopyUtils.delete(getPicsDir());
    }

    // delete useless pic files
    private static void deleteUnused(List<BannerItem> items) {
        // The set holds the picture paths of the banners being kept. Every file in the folder
        // whose absolute path is not in the set, such as pictures from an earlier refresh, is
        // deleted.
        Set<String> usedSet = new HashSet<>();
        for (BannerItem item : items) {
            usedSet.add(item.getPicFile());
        }
        File picsDir = getPicsDir();
        File[] files = picsDir.listFiles();
        // listFiles returns null when the folder can't be listed; in that case nothing is deleted.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (!usedSet.contains(f.getAbsolutePath())) {
                //noinspection ResultOfMethodCallIgnored
                f.delete();
            }
        }
    }

    /**
     * Reads the cached banners off the main thread and passes the result, including null, to the
     * consumer.
     */
    private static class LocalLoadTask extends AsyncTask<Void, Void, BannerData> {

        private Consumer<BannerData> callback;

        LocalLoadTask(Consumer<BannerData> callback) {
            this.callback = callback;
        }

        /**
         * Runs on the main thread and delivers null results as well, unlike the remote task.
         */
        @Override
        protected void onPostExecute(BannerData data) {
            deliver(data);
        }

        protected void deliver(BannerData data) {
            if (callback != null) {
                callback.accept(data);
            }
        }

        /**
         * Clearing the callback ensures a cancelled task never reports to the loader.
         */
        @Override
        protected void onCancelled() {
            callback = null;
        }

        @Override
        protected BannerData doInBackground(Void... voids) {
            return loadLocal();
        }

        /**
         * Returns null when the file is missing, when its language differs from the current flag
         * (for example a cache tagged "en" while the flag resolves to "de"), or when anything
         * throws. A JSON file without "lan" makes getLan() null, and the resulting exception is
         * caught, so that case also gives null.
         */
        protected BannerData loadLocal() {
            Logger.debug("ColorBannerLoader", "LocalLoadTask start");

            File file = getCacheFile();

            if (!file.exists()) {
                Logger.debug("ColorBannerLoader", "cache not exists");
                return null;
            }

            String json = TextFileUtils.readText(file);

            try {
                BannerData data = GsonUtil.fromJson(json, BannerData.class);
                // The flag is an app string resource, so the cache is valid only for the locale
                // the resources currently resolve to.
                String lan = App.getInstance().getString(R.string.pbn_language_flag);
                if (!data.getLan().equals(lan)) {
                    Logger.debug("ColorBannerLoader", "local data language not match "
                            + data.getLan() +
                            "--" + lan);
                    return null;
                }
                Logger.debug("ColorBannerLoader", "local data loaded", json);
                return data;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("ColorBannerLoader", "load failed");
                return null;
            }
        }
    }

    /**
     * Fetches the banner list, downloads each picture and, for image-detail links, the image
     * detail, then writes a new cache. Runs entirely on a background thread with blocking calls.
     */
    private static class RemoteLoadTask extends AsyncTask<Void, Void, BannerData> {

        private Consumer<BannerData> callback;
        /**
         * Holds the most recent Glide download so that onCancelled can cancel a download that is
         * in progress; each new picture replaces it.
         */
        private Future future;

        RemoteLoadTask(Consumer<BannerData> callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(BannerData data) {
            deliver(data);
        }

        /**
         * Null results mean a failed refresh and are never passed on, so the callback sees only a
         * successful server result.
         */
        protected void deliver(BannerData data) {
            if (data != null && callback != null) {
                callback.accept(data);
            }
        }

        /**
         * Cancelling the download future stops a target.get() wait that would otherwise last up to
         * 120 seconds.
         */
        @Override
        protected void onCancelled() {
            if (future != null) {
                future.cancel(true);
            }
            callback = null;
        }

        @Override
        protected BannerData doInBackground(Void... voids) {
            return fetchRemote();
        }

        /**
         * Returns null on a network error or an undecodable or unsuccessful response. It also
         * returns null when any single picture download, copy or image-detail request fails, which
         * abandons the whole refresh and leaves data.json unchanged. Banners with an unresolvable
         * link or an empty picture URL are only skipped.
         */
        protected BannerData fetchRemote() {
            Logger.debug("ColorBannerLoader", "RemoteLoadTask start");

            String lan = App.getInstance().getResources().getString(R.string.pbn_language_flag);
            Request request = RequestBuilder.bannerRequest(ColorImageRepo.baseUrl);
            OkHttpClient client = ColorImageRepo.getInstance().getHttpClient();
            Call call = client.newCall(request);
            Response response;
            BannerResponse bannerResp;

            try {
                // A synchronous OkHttp call through the Firebase performance wrapper that blocks
                // this thread; an IOException from the call or from parsing ends the refresh.
                response = FirebasePerfOkHttpClient.execute(call);
                bannerResp = ResponseParser.parse(response, BannerResponse.class);
            } catch (IOException e) {
                Logger.error("ColorBannerLoader", "request IOException", e);
                e.printStackTrace();
                return null;
            }

            if (bannerResp == null) {
                Logger.warn("ColorBannerLoader", "BannerResp can not be decoded");
                return null;
            }

            if (!bannerResp.isSuccess()) {
                Logger.warn("ColorBannerLoader", "BannerResp failed " + GsonUtil.toJson(bannerResp));
                return null;
            }

            // On an empty list the old cache and pictures are removed and an empty BannerData is
            // saved, so the next local load gets no banners instead of stale ones.
            if (bannerResp.isBannerListEmpty()) {
                BannerLoader.clearCache();
                Logger.error("ColorBannerLoader", "BannerResp Empty");
                // The result is non-null, so the callback is still told about the now-empty remote
                // data.
                return saveCache(lan, null);
            }

            BannerResponseItem[] bannerRespItems = bannerResp.getData().getBannerList();
            assert bannerRespItems != null;
            int count = bannerRespItems.length;
            // Collects only banners that passed every step, in server order; after the loop,
            // pictures not referenced here are deleted and the list is saved as the new cache.
            List<BannerItem> items = new LinkedList<>();

            for (int i = 0; i < count; i++) {
                BannerResponseItem respItem = bannerRespItems[i];
                BannerLink link;

                // A link that does not resolve skips this banner alone and the loop continues.
                try {
                    link = BannerLinkResolver.resolve(respItem.getLink());
                } catch (BannerLinkResolver.BannerLinkResolveException e) {
                    e.printStackTrace();
                    Logger.error("ColorBannerLoader", "resolve link err : " + e.getLink());
                    continue;
                }

                String pic_url;
                // The device region chooses between the alternate and the default picture URL of
                // the same banner.
                if (DeviceUtils.isSpecialRegion(App.getInstance())) {
                    pic_url = respItem.getAlternatePicUrl();
                } else {
                    pic_url = respItem.getDefaultPicUrl();
                }

                // A banner without a picture URL is logged and left out, because only the else
                // branch adds an item.
                if (TextUtils.isEmpty(pic_url)) {
                    Logger.error("ColorBannerLoader", "null url for banner id " + respItem.getId());
                } else {
                    Logger.debug("ColorBannerLoader", "download start " + pic_url);
                    // downloadOnly with the DATA disk-cache strategy fetches the source bytes into
                    // Glide's disk cache; submit returns a future that the next lines block on.
                    FutureTarget<File> target = GlideApp.getGlideRequests(App.getInstance()).downloadOnly()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                            .load(pic_url)
                            .useUnlimitedSourceGeneratorsPool(true).submit();
                    future = target;

                    File file;
                    try {
                        // Each picture may take up to 120 seconds; an interruption, an error or a
                        // timeout returns null for the whole refresh.
                        file = target.get(120L, TimeUnit.SECONDS);
                        Logger.debug("ColorBannerLoader", "download success " + pic_url);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.error("ColorBannerLoader", "download file interrupted",
                                pic_url);
                        return null;
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        Logger.error("ColorBannerLoader", "download file exception", e,
                                pic_url);
                        return null;
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                        Logger.error("ColorBannerLoader", "download file timeout", pic_url);
                        return null;
                    }

                    // copy the downloaded file to a file of our own
                    String time_name = UUID.randomUUID().toString().replace("-", "");
                    // Each copy gets a fresh 32-character UUID name, so it never overwrites a file
                    // that the current cache still points to; deleteUnused removes the old files
                    // once the new list is ready.
                    File dstFile = new File(getPicsDir(), time_name);
                    if (!FileCopyUtils.copyFile(file, dstFile)) {
                        Logger.error("ColorBannerLoader", "cp file err", "src=" + file,
                                "dst=" + dstFile);
                        return null;
                    }

                    String extra = null;
                    // Image-detail banners also need the image's detail, fetched synchronously and
                    // stored as JSON in extra. A missing id or a failed request abandons the
                    // refresh.
                    if (link.type.equals(BannerLink.Type.ImageDetail)) {
                        String imgId = link.value;
                        Logger.debug("ColorBannerLoader", "load imgDetail id=" + imgId);
                        if (imgId == null) {
                            Logger.error("ColorBannerLoader", "null img id");
                            return null;
                        }

                        // load img detail
                        Pair pair = ColorImageRepo.getInstance()
                                .loadImgDetail(imgId,
                                        null);
                        // A null second value means the detail request failed; first is only
                        // logged.
                        if (pair.second == null) {
                            Logger.error("ColorBannerLoader", "request img detail failed " + pair
                                    .first);
                            return null;
                        }

                        extra = GsonUtil.toJson(pair.second);
                    }

                    BannerItem item = new BannerItem();
                    item.setId(respItem.getId());
                    item.setBannerLink(link);
                    item.setDesc(respItem.getDesc());
                    // store file path
                    item.setPicFile(dstFile.toString());
                    item.setPicUrl(pic_url);
                    item.setExtra(extra);
                    items.add(item);
                }
            }// of for

            // delete unused pic files
            deleteUnused(items);

            // parse successfully - save data to file
            return saveCache(lan, items.toArray(new BannerItem[items.size()]));
        } // of fetchRemote()
    }

    /**
     * onLocalLoaded may receive null; onRemoteLoaded always receives non-null data, though its
     * items may be null.
     */
    public interface BannerLoadCallback {

        void onLocalLoaded(BannerData localData);

        void onRemoteLoaded(BannerData newData);
    }
}
