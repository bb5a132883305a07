/*
 * Decides when to run the daily image preload and runs it on one background thread named
 * PLPreload. startPreload checks an A/B switch, a running job, the network, the stored preloaded
 * day and a minimum interval before submitting a PreloadTask. That task fetches the image list
 * through ImageListTask and hands it to BusinessPreloadTask; both run inline on the same thread
 * and share one lazily built OkHttpClient that adds common headers to each request. Cancelling the
 * outer task cancels both inner ones.
 */
package com.minovex.preload.task;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.data.db.dao.ImageCacheDao;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.data.time.ActiveDays;
import com.minovex.library.base.NetworkUtils;
import com.minovex.preload.PreloadSettings;
import com.minovex.restful.net.NetworkHeaders;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class PreloadManager {
    private static PreloadManager instance = null;
    private static volatile OkHttpClient httpClient = null;
    private long lastPreloadTime;
    /**
     * One thread means at most one job executes at a time; further submissions would wait in its
     * queue.
     */
    private final static ExecutorService executor = Executors.newSingleThreadExecutor(PreloadManager::newPreloadThread);
    private static Thread newPreloadThread(Runnable runnable) {
        return new Thread(runnable, "PLPreload");
    }
    private Future pendingFuture;

    public static PreloadManager getInstance() {
        if (instance == null) {
            synchronized (PreloadManager.class) {
                if (instance == null) {
                    instance = new PreloadManager();
                }
            }
        }
        return instance;
    }

    private PreloadManager() {
    }

    /**
     * Start preloading if needed
     */
    public synchronized void startPreload() {
        
        // Read on every call, so switching off takes effect at the next call even while a job
        // runs, though that job is not stopped.
        if (ABTestManager.getInstance().isSwitchOn("piccache", "off")) {
            PreloadSettings.preloadEnabled.set(true);
        } else {
            PreloadSettings.preloadEnabled.set(false);
        }

        if (isRunning()) return;

        if (!PreloadSettings.preloadEnabled.get()) {
            return;
        }

        //check network 
        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            return;
        }
        
        // When allowed, the cache-package PreloadCache, a different class from the one in this
        // package, starts its async init before a fresh task is submitted.
        if (shouldPreload()) {
            // Start new preload task
            com.minovex.preload.cache.PreloadCache.getInstance().initAsync();
            FutureTask<Void> task = PreloadTask.create(getHttpClient());
            pendingFuture = executor.submit(task);
        }
    }

    public synchronized boolean isRunning() {
        return pendingFuture != null && !pendingFuture.isDone();
    }

    /**
     * Apply a profile
     * @param profileType Profile type (1=standard, 2=low-end, 3=power save)
     */
    public void applyProfile(int profileType) {
        if (profileType == 1) {
            PreloadSettings.applyStandardProfile();
        } else if (profileType == 2) {
            PreloadSettings.applyLowEndProfile();
        } else if (profileType == 3) {
            PreloadSettings.applyPowerSaveProfile();
        }
    }

    private boolean shouldPreload() {
        int currentActiveDays = ActiveDays.getCurrentDay();
        // Reads the day stored by BusinessPreloadTask; -1, meaning never set, is below any day of
        // 0 or more.
        int preloadedDay = new PreloadCache().getPreloadedDay();
        if (preloadedDay >= currentActiveDays) {
            // Already preloaded for the current day
            return false;
        } 
        
        long currentTime = System.currentTimeMillis();
        // lastPreloadTime is kept only in memory and starts at 0, so the first check after process
        // start passes. Example: with interval 120000, last 1,000,000 and now 1,100,000, the gap
        // is 100,000, not above 120,000, so no preload runs; at now 1,130,000 it is 130,000 and
        // one starts.
        long timeSinceLastPreload = currentTime - lastPreloadTime;
        
        // If last preload time is in the future (user changed system time),
        // reset the preload time
        if (timeSinceLastPreload < 0) {
            Log.e("ColorPreload", "DO NOT MODIFY TIME PLEASE!!!");
            Log.e("ColorPreload", "DO NOT MODIFY TIME PLEASE!!!");
            Log.e("ColorPreload", "DO NOT MODIFY TIME PLEASE!!!");
            lastPreloadTime = currentTime;
            return true;
        }
        
        // Enforce minimum interval between preloads
        if (timeSinceLastPreload > PreloadSettings.preloadIntervalMs) {
            // Stamped when the decision is made, not when the job ends, so a failed job still
            // waits a full interval.
            lastPreloadTime = currentTime;
            return true;
        }
        
        return false;
    }
    
    /**
     * Synchronized so only one client is built; the common headers map is fetched once, when the
     * client is first built.
     */
    private synchronized static OkHttpClient getHttpClient() {
        if (httpClient == null) {
            Map<String, String> headers = NetworkHeaders.getCommonHeaders(App.getInstance());
            httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(
                    2,
                    2, 
                    TimeUnit.MINUTES
                ))
                .addInterceptor(createHeaderInterceptor(headers))
                .retryOnConnectionFailure(true)
                .build();
        }
        return httpClient;
    }

    private static Interceptor createHeaderInterceptor(final Map<String, String> header) {
        return chain -> addHeaders(header, chain);
    }

    private static Response addHeaders(Map header, Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // addHeader appends, so a name already on the request gets a second value;
        // NetworkHeaders.applyHeaders then works on the same builder last.
        for (Object mapObj : header.entrySet()) {
            Map.Entry entryObj = (Map.Entry) mapObj;
            builder.addHeader((String) entryObj.getKey(), (String) entryObj.getValue());
        }
        NetworkHeaders.applyHeaders(builder);
        Request request = builder.build();
        Response response = chain.proceed(request);
        return response;
    }

    private static class PreloadTask extends FutureTask<Void> {
        final PreloadRunnable runnable;

        static FutureTask<Void> create(OkHttpClient client) {
            final PreloadRunnable runnable = new PreloadRunnable(client);
            return new PreloadTask(runnable);
        }

        PreloadTask(PreloadRunnable runnable) {
            super(runnable, null);
            this.runnable = runnable;
        }

        /**
         * The inner tasks run inline on the PLPreload thread, so cancelling them with interruption
         * reaches the work in progress.
         */
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            runnable.cancelTasks();
            return super.cancel(mayInterruptIfRunning);
        }
    }

    private static class PreloadRunnable implements Runnable {

        final OkHttpClient client;

        FutureTask<List<ImgEntity>> fetchTask;
        FutureTask<Void> cacheTask;

        void cancelTasks() {
            if (fetchTask != null) {
                fetchTask.cancel(true);
            }
            if (cacheTask != null) {
                cacheTask.cancel(true);
            }
        }

        PreloadRunnable(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public void run() {
            // Check network restriction
            if (PreloadSettings.requireNetwork && !NetworkUtils.isWifiConnected(App.getInstance())) return;

            // Power save mode skips the pass, unless the settings ignore it
            PowerManager pm = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
            // The Wi-Fi check above and this power check end the run without recording anything,
            // so a later startPreload can try again after the interval.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                !PreloadSettings.ignorePowerSave && pm != null && pm.isPowerSaveMode()) {
                return;
            }

            // 1. fetch list
            fetchTask = ImageListTask.create(client);
            // run executes the fetch here, so get only returns its result or exception; failures
            // are printed and leave list null.
            fetchTask.run();
            List<ImgEntity> list = null;
            try {
                list = fetchTask.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // A missing or empty list ends the run without touching the preloaded day.
            if (list == null || list.isEmpty()) return;

            ImageCacheDao imgEntityDaoImpl = ColorImageRepo.getInstance().getDatabase().imageCacheDao();
            // 2. start business preload process 
            cacheTask = BusinessPreloadTask.create(getHttpClient(), imgEntityDaoImpl, list);
            cacheTask.run();
            try {
                cacheTask.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }
}
