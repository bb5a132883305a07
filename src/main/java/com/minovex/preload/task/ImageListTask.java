/*
 * Builds the list of images to preload for the current active day as a cancellable FutureTask.
 * ListFetcher returns an empty list when the stored preloaded day is today or later, and a cached
 * list for the day if one exists. Otherwise it finds the category named "new", from
 * CategoryRepository or by fetching the category list. It then fetches up to 70 of that category's
 * paintings and keeps those for today or tomorrow that are neither stored locally nor already
 * prepared. Finally it sorts them by day and saves the list. cancel() aborts the in-flight
 * paintings request before cancelling the task.
 */
package com.minovex.preload.task;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.business.color.draw.ImageResource.ImageResourcePreloader;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.time.ActiveDays;
import com.minovex.data.local.LocalDataSourceImpl;
import com.minovex.data.repository.CategoryRepository;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.restful.bean.CategoryResponse;
import com.minovex.restful.bean.PaintListResponse;
import com.minovex.restful.net.RequestBuilder;
import com.minovex.restful.net.ResponseParser;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

final class ImageListTask extends FutureTask<List<ImgEntity>> {

    static FutureTask<List<ImgEntity>> create(OkHttpClient client) {
        ListFetcher fetcher = new ListFetcher(client);
        return new ImageListTask(fetcher);
    }

    private final ListFetcher fetcher;

    private ImageListTask(ListFetcher fetcher) {
        super(fetcher);
        this.fetcher = fetcher;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The HTTP call is cancelled first so a blocked execute fails with an IOException; then
        // the FutureTask itself is cancelled.
        fetcher.cancelActive();
        return super.cancel(mayInterruptIfRunning);
    }

    static class ListFetcher implements Callable {
        final OkHttpClient client;
        /**
         * This field is volatile because cancelActive reads it on the cancelling thread while
         * fetchList sets it on the running one.
         */
        volatile Call activeCall;

        ListFetcher(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public Object call() throws Exception {
            return fetchList();
        }

        public void cancelActive() {
            if (activeCall != null) {
                activeCall.cancel();
            }
        }

        public List<ImgEntity> fetchList() {

            final int activeDays = ActiveDays.getCurrentDay();
            final PreloadCache cache = new PreloadCache();

            // Returns an empty list, not null, when the stored preloaded day is today or later.
            if (cache.getPreloadedDay() >= activeDays) {
                return Collections.emptyList();
            }

            List<ImgEntity> list = cache.getCachedList(activeDays);
            if (list != null) {
                return list;
            }

            CategoryEntity newCategory = CategoryRepository.getInstance().getNewCategory();
            if (newCategory == null) {
                Request request = RequestBuilder.buildCategoryListRequest(ColorImageRepo.baseUrl);
                CategoryResponse response = null;
                try {
                    response = ResponseParser.parse(FirebasePerfOkHttpClient.execute(client.newCall(request)), CategoryResponse.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (response == null || !response.isSuccess() || response.getData() == null) {
                    // null, not an empty list, means the category could not be found; a failed
                    // request is only printed and ends here too.
                    return null;
                }
                for (CategoryEntity entity : (List<CategoryEntity>) (List) response.getData()) {
                    // The category is matched by name, ignoring case, and the first match wins.
                    if (entity.getName().equalsIgnoreCase("new")) {
                        newCategory = entity;
                        break;
                    }
                }
                if (newCategory == null) {
                    return null;
                }
            }
            Request request = RequestBuilder.buildCategoryPaintsRequest(ColorImageRepo.baseUrl, newCategory.getId(), 70, 0);
            // Only this paintings request is kept in activeCall, so cancel() can abort it but not
            // the category request above.
            activeCall = client.newCall(request);
            List<ImgEntity> toProcessList = new LinkedList<>();

            try {
                PaintListResponse response = ResponseParser.parse(FirebasePerfOkHttpClient.execute(activeCall), PaintListResponse.class);
                if (response != null) {
                    for (ImgEntity entity : response.getPaintList().getEntities()) {
                        // Scanning stops at the first entity whose day is neither today nor
                        // tomorrow; entries after it are not examined even if they would match.
                        if (entity.getDay() != activeDays && entity.getDay() != activeDays + 1) {
                            break;
                        }
                        // Images already present locally, or whose resources are already prepared,
                        // are skipped.
                        if (LocalDataSourceImpl.getInstance().contains(entity.getId())) {
                            continue;
                        }
                        if (ImageResourcePreloader.isReady(entity.getId(), com.minovex.color.fill.FillGridCalc.parseColorType(entity.getColorType()))) {
                            continue;
                        }

                        toProcessList.add(entity);
                    }
                }
            } catch (IOException e) {
                // An IO failure happens before any entity is added, so the list stays empty,
                // nothing is saved and an empty list is returned.
                e.printStackTrace();
            }

            if (!toProcessList.isEmpty()) {
                // sort by day
                ImageListTask.sortByDay(toProcessList);
                cache.saveList(activeDays, toProcessList);
            }

            return toProcessList;
        }
    }

    private static int compareByDay(ImgEntity e1, ImgEntity e2) {
        // Sorts ascending by day: days 12 and 11 give 1, which places day 11 first.
        return e1.getDay() - e2.getDay();
    }

    private static void sortByDay(List<ImgEntity> list) {
        Collections.sort(list, ImageListTask::compareByDay);
    }
}
