/*
 * Wraps a list of images in a cancellable task that downloads those not yet ready over several
 * passes. The runnable removes images already ready or finished by PreloadWorker, keeps those
 * returning status 1 for another pass, and stops on status 2 or an interrupt. It then records in
 * PreloadCache either today's day as preloaded or the images still left; PreloadManager compares
 * that day with the current one before starting again.
 */
package com.minovex.preload.task;

import com.minovex.business.color.draw.ImageResource.ImageResourcePreloader;
import com.minovex.data.db.dao.ImageCacheDao;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.time.ActiveDays;
import com.minovex.preload.PreloadSettings;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;

final class BusinessPreloadTask extends FutureTask<Void> {

    private final BusinessPreloadRunnable runnable;

    public static FutureTask<Void> create(OkHttpClient client, ImageCacheDao imgEntityDaoImpl, List<ImgEntity> list) {
        final BusinessPreloadRunnable runnable = new BusinessPreloadRunnable(client, imgEntityDaoImpl, list);
        return new BusinessPreloadTask(runnable);
    }

    private BusinessPreloadTask(BusinessPreloadRunnable runnable) {
        super(runnable, null);
        this.runnable = runnable;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        runnable.stop();
        return super.cancel(mayInterruptIfRunning);
    }

    private static class BusinessPreloadRunnable implements Runnable {


        /**
         * Entries are removed from this list in place as they finish, so it must allow removal
         * through its iterator.
         */
        final List<ImgEntity> entities;
        final OkHttpClient client;
        final PreloadCache cache;
        final ImageCacheDao imageDao;

        BusinessPreloadRunnable(OkHttpClient client, ImageCacheDao imageDao, List<ImgEntity> list) {
            this.entities = list;
            this.client = client;
            // PreloadCache reads App.getInstance() here, so the app must exist when the task is
            // created.
            cache = new PreloadCache();
            this.imageDao = imageDao;
        }

        @Override
        public void run() {
            // Read once, so a profile change during a run does not change that run's pass limit.
            int threadCount = PreloadSettings.threadCount;
            boolean cached = false;
            boolean error = false;
            int currentAdd = 0;
            do {
                if (entities.isEmpty()) break;
                if (Thread.currentThread().isInterrupted()) break;
                Iterator<ImgEntity> iterator = entities.iterator();
                boolean broken = false;
                while (iterator.hasNext()) {
                    ImgEntity imgEntity = iterator.next();
                    int type = 1;
                    // Type 2 for "colored"; 1 for "normal" and for any other or null type.
                    if ("colored".equals(imgEntity.getType())) {
                        type = 2;
                    } else if ("normal".equals(imgEntity.getType())) {
                        type = 1;
                    }

                    if (isImageCached(imgEntity.getId(), type)) {
                        // already cached; 
                        iterator.remove();
                        continue;
                    }

                    int status;
                    try {
                        status = PreloadWorker.preload(client, imageDao, imgEntity);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        error = true;
                        broken = true;
                        break;
                    }
                    // Any status other than 1 or 2 counts as done and the entry is removed.
                    if (status == 1) {
                        // keep it for the next pass
                    } else if (status == 2) {
                        // preload error; stop
                        cached = true;
                        broken = true;
                        break;
                    } else {
                        iterator.remove();
                    }
                }
                if (broken) break;

                // The loop makes at most threadCount + 2 passes: with threadCount 1 the checks
                // after passes one and two see 0 and 1 and go on, and after pass three 2 exceeds 1
                // and it stops. An empty list ends it sooner.
                if (!cached && !error) {
                    // limit the number of passes over the remaining list
                    if (currentAdd > threadCount) {
                        break;
                    }
                    currentAdd++;
                }
            } while (true);

            if (cached) {
                // stopped on a preload error
                cache.setPreloadedDay(ActiveDays.getCurrentDay());
            } else {
                // An interrupt also lands here. Images left after all passes are saved for today
                // without setting the preloaded day, so a later start can run again.
                if (entities.isEmpty()) {
                    // all image has been preloaded. 
                    cache.setPreloadedDay(ActiveDays.getCurrentDay());
                } else {
                    // images left after all passes
                    cache.saveList(ActiveDays.getCurrentDay(), entities);
                }
            }
        }

        void stop() {
            // cancel(true) interrupts the running thread
        }
    }

    private static boolean isImageCached(String id, int type) {
        return ImageResourcePreloader.isReady(id, type);
    }


}
