package com.minovex.data.pack;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.common.util.Result;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.ColoringRecord;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.parser.ImgUrlCoder;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.PrefUtils;
import com.minovex.restful.bean.pack.Pack;
import com.minovex.restful.bean.pack.PackLevel;
import com.minovex.restful.bean.pack.PackListResponse;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The running jigsaw pack. The pack list comes from the server (paint/v1/pack/list) and is kept in
 * prefs, so the last list serves when the server is down. The current pack is the first one whose
 * window has not ended and that was not finished. Every picture the user finishes elsewhere counts
 * towards the pack; a piece unlocks once the count reaches its unlockCount, and unlocked pieces
 * not opened yet are offered through getPictures.
 */
public class PackRepository {

    private static final String TAG = "PackRepository";
    private static final String KEY_PACK_LIST = "pack_list_cache";
    private static final String KEY_FINISHED_PACKS = "pack_finished_ids";
    private static final String KEY_OPENED_IMGS = "pack_opened_imgs";
    private static final String KEY_PROGRESS_PREFIX = "pack_progress_";
    /**
     * refresh is called every second by the library banner; the server is asked at most this often.
     */
    private static final long FETCH_INTERVAL_MS = 10 * 60 * 1000L;

    private static volatile PackRepository instance;

    private final List<PackListener> listeners = new CopyOnWriteArrayList<>();
    private final Subject<Result> changes = PublishSubject.<Result>create().toSerialized();
    private final Object lock = new Object();

    private volatile Pack[] packs;
    private volatile Pack currentPack;
    private volatile boolean prepared;
    private volatile long lastFetchTime;
    private volatile Disposable fetchDisposable;

    public static PackRepository getInstance() {
        if (instance == null) {
            synchronized (PackRepository.class) {
                if (instance == null) {
                    instance = new PackRepository();
                }
            }
        }
        return instance;
    }

    public void addListener(PackListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PackListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads the stored pack list once, then refreshes.
     */
    public void prepare() {
        if (!prepared) {
            synchronized (lock) {
                if (!prepared) {
                    packs = readStoredPacks();
                    currentPack = pickPack(packs);
                    prepared = true;
                }
            }
        }
        refresh();
    }

    /**
     * Re-checks the current pack (its window may have ended) and asks the server again when the
     * last request is older than ten minutes.
     */
    public void refresh() {
        if (!prepared) {
            prepare();
            return;
        }
        updateCurrent(pickPack(packs));
        long now = System.currentTimeMillis();
        Disposable running = fetchDisposable;
        if ((running == null || running.isDisposed()) && now - lastFetchTime >= FETCH_INTERVAL_MS) {
            lastFetchTime = now;
            fetchDisposable = ColorImageRepo.getInstance().fetchPackList()
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::onPackList, e -> Logger.warn(TAG, "pack list failed: " + e));
        }
    }

    private void onPackList(PackListResponse response) {
        Pack[] list = response.getData() == null ? null : response.getData().getPackList();
        if (list == null) {
            list = new Pack[0];
        }
        PrefUtils.putString(KEY_PACK_LIST, GsonUtil.toJson(list));
        packs = list;
        updateCurrent(pickPack(list));
    }

    private static Pack[] readStoredPacks() {
        String json = PrefUtils.getString(KEY_PACK_LIST, null);
        if (TextUtils.isEmpty(json)) {
            return new Pack[0];
        }
        try {
            Pack[] list = GsonUtil.fromJson(json, Pack[].class);
            return list == null ? new Pack[0] : list;
        } catch (Exception e) {
            Logger.error(TAG, "stored pack list unreadable");
            return new Pack[0];
        }
    }

    /**
     * End of a pack's window in ms: startTime is in seconds, duration in hours.
     */
    private static long endTime(Pack pack) {
        return pack.getStartTime() * 1000L + pack.getDuration() * 60L * 60L * 1000L;
    }

    private Pack pickPack(Pack[] list) {
        if (list == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        Set<String> finished = readSet(KEY_FINISHED_PACKS);
        for (Pack pack : list) {
            if (pack == null || pack.getId() == null || finished.contains(pack.getId())) {
                continue;
            }
            if (endTime(pack) > now && pack.getLevelList() != null && pack.getLevelList().length > 0) {
                return pack;
            }
        }
        return null;
    }

    /**
     * Notifies only when the pack itself changed (another id, or none).
     */
    private void updateCurrent(Pack pack) {
        Pack old;
        synchronized (lock) {
            old = currentPack;
            currentPack = pack;
        }
        String oldId = old == null ? null : old.getId();
        String newId = pack == null ? null : pack.getId();
        if (TextUtils.equals(oldId, newId)) {
            // same pack (or still none): no notice
            return;
        }
        for (PackListener listener : listeners) {
            listener.onPackUpdated(pack);
        }
        changes.onNext(pack == null ? Result.empty() : new Result<>(pack));
    }

    /**
     * One item: the current pack, or Result.NONE when there is none. Runs when subscribed.
     */
    public Observable<Result<Pack>> observePack() {
        return Observable.fromCallable(() -> {
            if (!prepared) {
                prepare();
            }
            Pack pack = currentPack;
            if (pack == null || endTime(pack) <= System.currentTimeMillis()) {
                return Result.<Pack>empty();
            }
            return new Result<>(pack);
        });
    }

    /**
     * Emits whenever the current pack changes or pieces unlock: Result.NONE when no pack is
     * running, otherwise a Result holding the pack.
     */
    public Observable<Result> observeChanges() {
        return changes;
    }

    /**
     * Pieces of the current pack that are unlocked, need unlocking (unlockCount above 0) and were
     * not opened yet, in level order.
     */
    public List<PictureHolder> getPictures() {
        List<PictureHolder> holders = new ArrayList<>();
        Pack pack = currentPack;
        if (pack == null || pack.getLevelList() == null) {
            return holders;
        }
        int progress = getProgress(pack.getId());
        Set<String> opened = readSet(KEY_OPENED_IMGS);
        for (PackLevel level : pack.getLevelList()) {
            if (level == null || level.getUnlockCount() <= 0) {
                continue;
            }
            if (level.getUnlockCount() <= progress && !opened.contains(level.getId())) {
                holders.add(new PictureHolder(pack.getId(), new ImgEntity(level)));
            }
        }
        return holders;
    }

    /**
     * Pictures finished towards the given pack.
     */
    private int getProgress(String packId) {
        return PrefUtils.getInt(KEY_PROGRESS_PREFIX + packId, 0);
    }

    /**
     * A picture outside the jigsaw was finished: counts towards the current pack (once per
     * picture; the pack's own pieces do not count). Emits a change when a piece unlocks.
     */
    public void onPicFinished(String imgId) {
        Pack pack = currentPack;
        if (pack == null || TextUtils.isEmpty(imgId) || pack.getLevelList() == null) {
            return;
        }
        for (PackLevel level : pack.getLevelList()) {
            if (level != null && imgId.equals(level.getId())) {
                return;
            }
        }
        boolean unlocked = false;
        synchronized (lock) {
            String countedKey = KEY_PROGRESS_PREFIX + pack.getId() + "_imgs";
            Set<String> counted = readSet(countedKey);
            if (!counted.add(imgId)) {
                return;
            }
            PrefUtils.putStringSet(countedKey, counted);
            int progress = getProgress(pack.getId()) + 1;
            PrefUtils.putInt(KEY_PROGRESS_PREFIX + pack.getId(), progress);
            for (PackLevel level : pack.getLevelList()) {
                if (level != null && level.getUnlockCount() == progress) {
                    unlocked = true;
                }
            }
        }
        if (unlocked) {
            changes.onNext(new Result<>(pack));
        }
    }

    /**
     * The user opened this piece; it leaves getPictures.
     */
    public void markImgOpened(String imgId) {
        if (TextUtils.isEmpty(imgId)) {
            return;
        }
        synchronized (lock) {
            Set<String> opened = readSet(KEY_OPENED_IMGS);
            if (opened.add(imgId)) {
                PrefUtils.putStringSet(KEY_OPENED_IMGS, opened);
            }
        }
    }

    /**
     * All pieces are done; the pack is no longer offered.
     */
    public void markFinished(String packId) {
        if (TextUtils.isEmpty(packId)) {
            return;
        }
        synchronized (lock) {
            Set<String> finished = readSet(KEY_FINISHED_PACKS);
            if (!finished.add(packId)) {
                return;
            }
            PrefUtils.putStringSet(KEY_FINISHED_PACKS, finished);
        }
        updateCurrent(pickPack(packs));
    }

    private boolean isFinished(String packId) {
        return packId != null && readSet(KEY_FINISHED_PACKS).contains(packId);
    }

    /**
     * The current pack with its pieces' unlock records and works; null when no pack is running.
     * Reads the database, so call it off the main thread.
     */
    public JigsawPack getJigsawPack() {
        Pack pack = currentPack;
        if (pack == null || pack.getLevelList() == null) {
            return null;
        }
        PackLevel[] levels = pack.getLevelList();
        PackSource[] sources = new PackSource[levels.length];
        int progress = getProgress(pack.getId());
        for (int i = 0; i < levels.length; i++) {
            PackLevel level = levels[i];
            ColoringRecord record = ColorImageRepo.getInstance().getImgDetail(level.getId());
            ImgEntityAccessProxy img = new ImgEntityAccessProxy(level, record);
            ImgUrlCoder.encodeImages(img);
            List<MyWorkEntity> works = LocalDataModel.INSTANCE.getById(level.getId());
            MyWorkEntity work = works == null || works.isEmpty() ? null : works.get(0);
            sources[i] = new PackSource(img, level.getUnlockCount() <= progress ? 0 : level.getUnlockCount(), work);
        }
        String finalPic = pack.getAward() == null ? null : pack.getAward().getFinalPic();
        return new JigsawPack(pack.getId(), pack.getName(), pack.getStartTime() * 1000L,
                pack.getDuration() * 60L * 60L * 1000L, finalPic, sources, isFinished(pack.getId()));
    }

    private static Set<String> readSet(String key) {
        Set<String> set = PrefUtils.getStringSet(key);
        return set == null ? new HashSet<>() : set;
    }

    /**
     * Time left for the library banner: "2d 03:04:05", or "03:04:05" under a day.
     */
    public static String formatCountdown(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long days = totalSeconds / 86400;
        String time = formatTime((totalSeconds % 86400) * 1000);
        return days > 0 ? String.format(Locale.US, "%dd %s", days, time) : time;
    }

    /**
     * Time left as "HH:mm:ss"; the hours may exceed 24.
     */
    public static String formatTime(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d",
                totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
    }
}
