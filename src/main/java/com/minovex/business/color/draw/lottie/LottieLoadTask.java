/*
 * Loads a Lottie composition for one work off the main thread and hands it, with an image
 * delegate, to a callback on the main thread. In dynamic mode the stored JSON is parsed as is.
 * Otherwise the work's level list is read from the local database, and the JSON is rebuilt for
 * those levels before parsing. Images are decoded lazily from the work's lottie cache directory
 * whenever Lottie asks for them. Any failure yields a null result rather than an exception, and
 * cancelling the task drops the callback.
 */
package com.minovex.business.color.draw.lottie;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieResult;
import com.airbnb.lottie.ImageAssetDelegate;
import com.debug.log.Logger;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.common.util.DbQueryUtils;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.MyWorkEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class LottieLoadTask extends AsyncTask<Void, Void, LottieLoadTask.LottieLoadResult> {
    /**
     * Static pool of two threads, shared by every task run on it rather than created per instance.
     */
    public static Executor executor = Executors.newFixedThreadPool(2);

    private final boolean dynamicMode;
    private final String workId;
    private Consumer<LottieLoadResult> callback;

    /**
     * Only checks that the work's lottie directory exists, not that the JSON inside it is present
     * or readable.
     */
    public static boolean hasCachedLottie(String workId) {
        File dir = ColorCachePaths.lottieDir(workId);
        return dir.exists();
    }

    public LottieLoadTask(String workId, Consumer<LottieLoadResult> callback) {
        this.workId = workId;
        this.callback = callback;
        // Defaults to the level-based rebuild path.
        this.dynamicMode = false;
    }

    public LottieLoadTask(String workId, Consumer<LottieLoadResult> callback, boolean dynamicMode) {
        this.workId = workId;
        this.callback = callback;
        this.dynamicMode = dynamicMode;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancel, so clearing the callback
        // means a cancelled task never delivers.
        callback = null;
    }

    @Override
    protected LottieLoadResult doInBackground(Void... voids) {
        return loadLottie(voids);
    }

    @Override
    protected void onPostExecute(LottieLoadResult result) {
        deliverResult(result);
    }

    protected LottieLoadResult loadLottie(Void[] voids) {
        final File lDir = ColorCachePaths.lottieDir(workId);

        if (dynamicMode) {
            // The lambda captures lDir, so image paths resolve against this work's cache
            // directory.
            ImageAssetDelegate imageAssetDelegate = imageAsset -> decodeAsset(lDir, imageAsset);

            File lottieFile = new File(lDir, "dynamic_lottie.json");
            String lottieJson = readFileAsString(lottieFile);

            if (TextUtils.isEmpty(lottieJson)) {
                Logger.e("ColorLottieLoadTask", "read lottie json failed!!");
                return null;
            }

            // A null cache key parses the JSON without storing the composition in Lottie's cache.
            LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonStringSync(lottieJson, null);
            if (result.getException() == null && result.getValue() != null) {
                return new LottieLoadResult(result.getValue(), imageAssetDelegate);
            } else {
                Logger.e("ColorLottieLoadTask", "load lottie fail");
                result.getException().printStackTrace();
                return null;
            }
        }

        // The level-based path needs the work record's level numbers. A missing record or an empty
        // array leaves nothing to rebuild, so the result is null.
        MyWorkEntity myWorkData = DbQueryUtils.queryOne(LocalDataModel.INSTANCE.getById(workId), 0);
        if (myWorkData == null) {
            return null;
        }
        int[] numbers = myWorkData.getLottieLevels();
        if (numbers == null || numbers.length == 0) {
            return null;
        }

        // Checked after the database query and before file reading and parsing, so a task
        // cancelled during the query skips the costlier work.
        if (isCancelled()) {
            return null;
        }

        ImageAssetDelegate imageAssetDelegate = imageAsset -> decodeAssetCropped(lDir, imageAsset);

        // Reads the same file as dynamic mode. The difference is that here the content goes
        // through LottieJsonRebuilder with the work's levels before parsing.
        File lottieFile = new File(lDir, "dynamic_lottie.json");
        String lottieJson = readFileAsString(lottieFile);
        if (TextUtils.isEmpty(lottieJson)) {
            Logger.e("ColorLottieLoadTask", "rebuild lottie json failed!!");
            return null;
        }

        try {
            lottieJson = LottieJsonRebuilder.rebuild(lottieJson, numbers);
        } catch (JSONException e) {
            Logger.e("ColorLottieLoadTask", "rebuild lottie json failed!!");
            e.printStackTrace();
            return null;
        }

        // rebuild can also signal failure by returning null, which is handled the same way as an
        // exception.
        if (lottieJson == null) {
            Logger.e("ColorLottieLoadTask", "rebuild lottie json failed!!");
            return null;
        }

        LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonStringSync(lottieJson, null);
        if (result.getException() == null && result.getValue() != null) {
            return new LottieLoadResult(result.getValue(), imageAssetDelegate);
        } else {
            Logger.e("ColorLottieLoadTask", "load lottie fail");
            result.getException().printStackTrace();
            return null;
        }
    }

    /**
     * Images resolve to lDir/<getDirName()>/<getFileName()>, or to lDir/<getFileName()> when getDirName() is empty. Returns null when
     * the file is missing or fails to decode.
     */
    private static Bitmap decodeAsset(File lDir, LottieImageAsset asset) {
        String imageName = asset.getFileName();
        String imagePath;
        if (!TextUtils.isEmpty(asset.getDirName())) {
            imagePath = lDir.toString() + "/" + asset.getDirName() + "/" + imageName;
        } else {
            imagePath = lDir.toString() + "/" + imageName;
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
        // A zero declared size, or a bitmap already at the declared size, is returned as decoded.
        // Otherwise the top-left width by height region is copied out.
        if (width == 0 || height == 0 || (origBitmap.getWidth() == width && origBitmap.getHeight() == height)) {
            return origBitmap;
        } else {
            return Bitmap.createBitmap(origBitmap, 0, 0, width, height);
        }
    }

    /**
     * Resolves, decodes and crops exactly as decodeAsset does: top-left region at the asset's
     * declared size. It serves the level-based path.
     */
    private static Bitmap decodeAssetCropped(File lDir, LottieImageAsset asset) {
        String imageName = asset.getFileName();
        String imagePath;
        if (!TextUtils.isEmpty(asset.getDirName())) {
            imagePath = lDir.toString() + "/" + asset.getDirName() + "/" + imageName;
        } else {
            imagePath = lDir.toString() + "/" + imageName;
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
            return Bitmap.createBitmap(origBitmap, 0, 0, width, height);
        }
    }

    /**
     * Runs on the main thread via onPostExecute. A null result, meaning any load failure, is still
     * passed to the callback, so consumers must handle null.
     */
    protected void deliverResult(LottieLoadResult result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.accept(result);
        }
    }

    /**
     * Pairs the parsed composition with the delegate that must be installed alongside it so image
     * assets load from this work's cache directory. The private constructor means only this task
     * creates one.
     */
    public static class LottieLoadResult {
        private LottieLoadResult(LottieComposition composition, ImageAssetDelegate imageDelegate) {
            this.composition = composition;
            this.imageDelegate = imageDelegate;
        }

        public final LottieComposition composition;

        public final ImageAssetDelegate imageDelegate;
    }

    /**
     * Returns null for a missing file, a directory or a read error. Bytes are gathered in 1 KB
     * chunks and decoded as UTF-8 only after the whole file is read, so a multi-byte character
     * split across two chunks still decodes correctly.
     */
    private static String readFileAsString(File file) {
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        String result;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            int len;
            while ((len = fileInputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        try {
            result = baos.toString("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
