/*
 * Builds Lottie drawables that grow level by level as numbers are filled in. A background load
 * reads the template JSON into a LottieJsonRebuilder and a JSON list of number sets into a
 * LottieLevelTable. After that, each filled number may unlock levels, and the sorted list of all
 * unlocked levels is turned into new JSON and a looping drawable. Loading and unlocking all run on
 * one single-thread executor, so the table and rebuilder are used in submission order; the
 * unlocked list is also read from other threads under a lock. Drawables go to a listener on the
 * main thread until release is called.
 */
package com.minovex.business.color.draw.lottie;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.ImageAssetDelegate;
import com.debug.log.Logger;
import com.google.gson.reflect.TypeToken;
import com.minovex.fileutil.TextFileUtils;
import com.minovex.library.base.GsonUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class LottieProvider {

    private final String folderPath;
    /**
     * Resolves asset images under folderPath. Unlike the load task's delegates, it scales a
     * mismatched bitmap to the asset's declared size instead of cropping it.
     */
    private final ImageAssetDelegate imageDelegate = new ImageAssetDelegate() {
        @Override
        public Bitmap fetchBitmap(LottieImageAsset asset) {
            String imageName = asset.getFileName();
            String imagePath;
            if (!TextUtils.isEmpty(asset.getDirName())) {
                imagePath = folderPath + "/" + asset.getDirName() + "/" + imageName;
            } else {
                imagePath = folderPath + "/" + imageName;
            }

            Bitmap origBitmap;

            try {
                origBitmap = BitmapFactory.decodeFile(imagePath);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (origBitmap == null) {
                return null;
            }

            final int width = asset.getWidth();
            final int height = asset.getHeight();
            if (width == 0 || height == 0 || (origBitmap.getWidth() == width && origBitmap.getHeight() == height)) {
                return origBitmap;
            } else {
                return Bitmap.createScaledBitmap(origBitmap, width, height, true);
            }
        }
    };

    private LottieJsonRebuilder rebuilder;
    private LottieLevelTable levels;
    private LottieLoadedListener loadListener;
    /**
     * Set on the executor thread once both files load, and volatile so getUnlockedLevels on other
     * threads sees it. It stays false if either file fails, which makes every later unlock and
     * query a no-op.
     */
    private volatile boolean ready;
    /**
     * Indices of every level unlocked so far, kept sorted. Guarded by lock because
     * getUnlockedLevels reads it from any thread.
     */
    private final List<Integer> unlockedLevels;
    private AtomicBoolean released = new AtomicBoolean(false);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();

    public LottieProvider(String folderPath) {
        this.folderPath = folderPath;
        this.unlockedLevels = new LinkedList<>();
    }

    /**
     * Returns at once and queues the work on the executor, so unlock calls submitted after this
     * run only once loading has finished.
     */
    public void loadAsync(File lottieFile, File levelFile) {
        if (ready || released.get()) {
            return;
        }
        executor.submit(() -> {
            loadFromFiles(lottieFile, levelFile);
        });
    }

    private void loadFromFiles(File lottieFile, File levelFile) {
        if (released.get()) {
            return;
        }

        String lottieStr = TextFileUtils.readText(lottieFile);
        try {
            rebuilder = new LottieJsonRebuilder(lottieStr);
        } catch (JSONException e) {
            Logger.e("ColorLottieProvider", "load lottie json fail!");
            e.printStackTrace();
            return;
        }

        try {
            String json = TextFileUtils.readText(levelFile);

            // Expects a JSON array of number arrays, where each inner array's position becomes its
            // level index. For example, [[1,2],[3]] gives level 0 needing 1 and 2, and level 1
            // needing 3. If parsing yields null, the provider stays not ready.
            List<Set<Integer>> numberSets = GsonUtil.fromJson(json, new TypeToken<LinkedList<HashSet<Integer>>>() {
            }.getType());
            if (numberSets != null) {
                levels = new LottieLevelTable(numberSets);
                ready = true;
                Logger.i("ColorLottieProvider", "init success");
            }
        } catch (Exception e) {
            Logger.e("ColorLottieProvider", "load lottieLevel json fail!");
            e.printStackTrace();
        }
    }

    public void setLoadListener(LottieLoadedListener listener) {
        this.loadListener = listener;
    }

    /**
     * synchronized, OK to invoke in any thread
     */
    public int[] getUnlockedLevels() {
        if (!ready || released.get()) {
            return null;
        }
        synchronized (lock) {
            int size = unlockedLevels.size();
            // On API 24 and up a stream builds the array; older devices use the index loop. Either
            // way the caller gets a fresh array, which later unlocks do not change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return unlockedLevels.stream().mapToInt(value -> value).toArray();
            }
            int[] result = new int[size];
            for (int i = 0; i < size; i++) {
                result[i] = unlockedLevels.get(i);
            }
            return result;
        }
    }

    public void unlockLevelAsync(int number) {
        executor.submit(() -> unlockLevel(number));
    }

    /**
     * Runs on the executor and does nothing unless the number completes at least one level. The
     * new indices join the list, the list is sorted, and the JSON for all unlocked levels is
     * built, all inside the lock, so a reader never sees a half-updated list. The drawable is
     * parsed outside the lock; it is null if parsing fails, and the listener then receives null.
     */
    private void unlockLevel(int number) {
        if (!ready || released.get()) {
            return;
        }
        List<Integer> levelIndexList = levels.markNumberFilled(number);
        if (levelIndexList.isEmpty()) {
            return;
        }

        final String result;

        synchronized (lock) {
            unlockedLevels.addAll(levelIndexList);
            Collections.sort(unlockedLevels);

            try {
                result = rebuilder.buildJson(unlockedLevels);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        final LottieDrawable drawable = buildComposition(result);

        // Posted to the main thread; release removes any such posts still pending.
        mainHandler.post(() -> notifyLoaded(drawable));
    }

    private void notifyLoaded(LottieDrawable drawable) {
        if (!released.get() && loadListener != null) {
            loadListener.onLottieDrawableLoaded(drawable);
        }
    }

    /**
     * Executor tasks that start after this return early, and notifyLoaded checks the flag again,
     * so nothing reaches the listener after release.
     */
    public void release() {
        released.set(true);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Blocks the calling thread until the executor has run every task queued before this one and
     * then this batch. Returns null on interruption (restoring the interrupt flag), on failure, or
     * when no new level is unlocked.
     */
    public LottieDrawable loadForLevels(Set<Integer> numbers) {
        Callable<LottieDrawable> callable = () -> loadCompositionForLevels(numbers);
        try {
            return executor.submit(callable).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same steps as unlockLevel for a set of numbers, but the drawable is returned to the waiting
     * caller instead of being posted to the listener.
     */
    private LottieDrawable loadCompositionForLevels(Set<Integer> numbers) throws Exception {
        if (!ready || released.get()) {
            return null;
        }

        List<Integer> levelIndexList = levels.markNumbersFilled(numbers);
        if (levelIndexList.isEmpty()) {
            return null;
        }

        final String result;

        synchronized (lock) {
            unlockedLevels.addAll(levelIndexList);
            Collections.sort(unlockedLevels);

            try {
                result = rebuilder.buildJson(unlockedLevels);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return buildComposition(result);
    }

    private LottieDrawable buildComposition(String json) {

        LottieDrawable drawable = new LottieDrawable();
        drawable.setImageAssetDelegate(imageDelegate);
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonStringSync(json, null);

        if (result.getException() != null) {
            result.getException().printStackTrace();
            return null;
        }

        // A repeat count of -1 makes the drawable loop indefinitely.
        drawable.setRepeatCount(-1);
        drawable.setComposition(result.getValue());
        return drawable;
    }

    public interface LottieLoadedListener {
        // Called on the main thread.
        void onLottieDrawableLoaded(LottieDrawable drawable);
    }
}
