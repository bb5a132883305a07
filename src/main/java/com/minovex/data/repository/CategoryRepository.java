package com.minovex.data.repository;

import com.debug.log.Logger;
import com.minovex.analyze.ListRequestAnalyze;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.restful.connectivity.ConnectivityChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The category list for the library tabs, the daily list and the preloader. Loads run on one
 * background thread: the copy stored in the database is delivered first (unless skipped), then
 * the server list, which also replaces the stored copy. When the server cannot be reached the
 * stored copy is handed to onFailure as the fallback.
 */
public class CategoryRepository {

    private static final String TAG = "CategoryRepository";
    private static final String NEW_CATEGORY = "new";
    private static final long RETRY_DELAY_MS = 300;

    /**
     * Called on the loading thread.
     */
    public interface CategoryListener {
        /**
         * A usable list (stored or from the server); e is null.
         */
        void onSuccess(List<CategoryEntity> list, Throwable e);

        /**
         * The server failed; list is the stored copy (may be empty), e the last error.
         */
        void onFailure(List<CategoryEntity> list, Throwable e);
    }

    private static volatile CategoryRepository instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CategoryLoad");
        t.setDaemon(true);
        return t;
    });
    private final List<CategoryListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Raised by cancelRequests; a load started under an older value delivers nothing more.
     */
    private volatile int generation;
    /**
     * Last list delivered (stored or remote); empty until the first load.
     */
    private volatile List<CategoryEntity> categories = Collections.emptyList();

    public static CategoryRepository getInstance() {
        if (instance == null) {
            synchronized (CategoryRepository.class) {
                if (instance == null) {
                    instance = new CategoryRepository();
                }
            }
        }
        return instance;
    }

    public void addListener(CategoryListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CategoryListener listener) {
        listeners.remove(listener);
    }

    /**
     * Results of loads already started are dropped (a request in flight still finishes).
     */
    public void cancelRequests() {
        generation++;
    }

    /**
     * @param retryCount server attempts before giving up (at least one)
     * @param noCache    true skips delivering the stored copy first; it is still the fallback
     */
    public void loadCategories(int retryCount, boolean noCache) {
        final int gen = generation;
        executor.execute(() -> load(gen, Math.max(1, retryCount), noCache));
    }

    /**
     * The last loaded list, or the stored one when nothing was loaded yet.
     */
    private List<CategoryEntity> getCategories() {
        List<CategoryEntity> list = categories;
        if (list.isEmpty()) {
            list = loadStored();
            if (!list.isEmpty()) {
                categories = list;
            }
        }
        return list;
    }

    /**
     * The stored category named "new" (case ignored), or null when none is stored.
     */
    public CategoryEntity getNewCategory() {
        return findNew(getCategories());
    }

    /**
     * The category the daily list shows: "new" when known, else the first visible one; null when
     * no category is known yet.
     */
    public CategoryEntity getDefaultCategory() {
        List<CategoryEntity> list = getCategories();
        CategoryEntity category = findNew(list);
        if (category != null) {
            return category;
        }
        for (CategoryEntity entity : list) {
            if (!entity.isHidden()) {
                return entity;
            }
        }
        return null;
    }

    private static CategoryEntity findNew(List<CategoryEntity> list) {
        for (CategoryEntity entity : list) {
            if (entity.getName() != null && entity.getName().equalsIgnoreCase(NEW_CATEGORY)) {
                return entity;
            }
        }
        for (CategoryEntity entity : list) {
            if (NEW_CATEGORY.equalsIgnoreCase(entity.getId())) {
                return entity;
            }
        }
        return null;
    }

    /**
     * The A/B config may not be loaded yet (with logging on, reading it then throws): no
     * diagnosis in that case.
     */
    private static boolean shouldDiagnose() {
        try {
            return ListRequestAnalyze.shouldDiagnose();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private List<CategoryEntity> loadStored() {
        try {
            ColorImageRepo.CategoryResult stored = ColorImageRepo.getInstance().loadLocalCategories();
            return stored.categories == null ? Collections.emptyList() : new ArrayList<>(stored.categories);
        } catch (Exception e) {
            Logger.error(TAG, "local categories: " + e);
            return Collections.emptyList();
        }
    }

    private void load(int gen, int attempts, boolean noCache) {
        List<CategoryEntity> stored = loadStored();
        if (!noCache && !stored.isEmpty()) {
            categories = stored;
            if (gen != generation) {
                return;
            }
            for (CategoryListener listener : listeners) {
                listener.onSuccess(stored, null);
            }
        }

        ListRequestAnalyze.ListCallTracker tracker = null;
        if (shouldDiagnose()) {
            tracker = new ListRequestAnalyze.ListCallTracker();
            tracker.markStart();
        }
        ColorImageRepo.CategoryResult result = null;
        for (int i = 0; i < attempts; i++) {
            if (gen != generation) {
                return;
            }
            if (i > 0) {
                try {
                    Thread.sleep(RETRY_DELAY_MS * i);
                } catch (InterruptedException e) {
                    return;
                }
            }
            result = ColorImageRepo.getInstance().loadCategories(tracker);
            if (result.error == null && result.categories != null && !result.categories.isEmpty()) {
                break;
            }
            Logger.warn(TAG, "attempt " + (i + 1) + " failed: " + result.error);
        }
        boolean success = result != null && result.error == null
                && result.categories != null && !result.categories.isEmpty();
        if (tracker != null) {
            tracker.finish(success);
            if (!success && !tracker.isCancelled()) {
                ConnectivityChecker.getInstance().checkAsync(tracker.createCallback());
            }
        }
        if (gen != generation) {
            return;
        }
        if (success) {
            List<CategoryEntity> list = new ArrayList<>(result.categories);
            categories = list;
            for (CategoryListener listener : listeners) {
                listener.onSuccess(list, null);
            }
        } else {
            Throwable error = result == null || result.error == null
                    ? new Exception("no categories") : result.error;
            for (CategoryListener listener : listeners) {
                listener.onFailure(stored, error);
            }
        }
    }
}
