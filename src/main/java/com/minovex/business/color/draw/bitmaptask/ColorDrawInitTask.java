/*
 * Builds the two inputs a fill view needs to start coloring a cached picture, off the main thread.
 * It decodes the region bitmap first. It then picks an origin color source: a reused bitmap, a
 * file source in PDF mode, or a scaled PNG decode. It passes both to the callback's
 * FillColorImageView, which loads the colored layer. The result reaches the callback on the main
 * thread, where null means failure. Bitmaps passed to setReuseBitmap are retained until destroy
 * releases them, so every setReuseBitmap must be balanced by one destroy.
 */
package com.minovex.business.color.draw.bitmaptask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.util.BitmapUtil;
import com.minovex.color.fill.data.core.source.BitmapColorSource;
import com.minovex.color.fill.data.core.source.ColorSource;
import com.minovex.color.fill.data.core.source.FileColorSource;
import com.minovex.crash.CrashReporter;
import com.minovex.library.base.BitmapRef;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A null InitResult from the background step is the failure signal that onPostExecute turns into
 * onDrawFailed.
 */
public class ColorDrawInitTask extends AsyncTask<Void, Void, ColorDrawInitTask.InitResult> {

    /**
     * Held weakly so a pending task does not keep the callback's owner alive; get() can return
     * null once it is collected, and both buildResult and deliverResult handle that.
     */
    private final Reference<ColorDrawCallback> callbackRef;
    private final String imagePath;
    /**
     * Only compared with 2 in buildResult, and the outcome is passed to decodeBitmap as its
     * isGradient flag.
     */
    private final int colorMode;
    private final int sourceType;
    /**
     * Shared reference-counted bitmaps, non-null only between setReuseBitmap, which retains them,
     * and destroy, which releases them.
     */
    private BitmapRef originBitmapRef;
    private BitmapRef coloredBitmapRef;
    private BitmapRef idleBitmapRef;


    public ColorDrawInitTask(ColorDrawCallback callback, String imagePath, int colorMode, int sourceType) {
        callbackRef = new WeakReference<>(callback);
        this.imagePath = imagePath;
        this.colorMode = colorMode;
        this.sourceType = sourceType;
    }


    /**
     * Each non-null reference is retained once and its new count logged; null arguments leave that
     * slot empty, so buildResult falls back to decoding from files.
     */
    public void setReuseBitmap(BitmapRef originRef, BitmapRef coloredRef, BitmapRef idleRef) {
        this.originBitmapRef = originRef;
        if (originBitmapRef != null) {
            int ref = originBitmapRef.retain();
            CrashReporter.addEvent("[BitmapRef] ReplayInitTask setReuseBitmap originBitmapRef : " + originBitmapRef.getBitmap() + ", ref = " + ref);
        }

        this.coloredBitmapRef = coloredRef;
        if (coloredBitmapRef != null) {
            int ref = coloredBitmapRef.retain();
            CrashReporter.addEvent("[BitmapRef] ReplayInitTask setReuseBitmap coloredBitmapRef : " + coloredBitmapRef.getBitmap() + ", ref = " + ref);
        }

        this.idleBitmapRef = idleRef;
        if (idleBitmapRef != null) {
            int ref = idleBitmapRef.retain();
            CrashReporter.addEvent("[BitmapRef] ReplayInitTask setReuseBitmap idleBitmapRef : " + idleBitmapRef.getBitmap() + ", ref = " + ref);
        }
    }


    /**
     * Releases each held reference once and clears the field, so a second call finds nothing to
     * release.
     */
    public void destroy() {
        CrashReporter.addEvent("[BitmapRef] ReplayInitTask destroy begin....");
        if (originBitmapRef != null) {
            originBitmapRef.release();
            originBitmapRef = null;
        }
        if (coloredBitmapRef != null) {
            coloredBitmapRef.release();
            coloredBitmapRef = null;
        }
        if (idleBitmapRef != null) {
            idleBitmapRef.release();
            idleBitmapRef = null;
        }
        CrashReporter.addEvent("[BitmapRef] ReplayInitTask destroy OK!");
    }


    /**
     * Runs on the worker thread. Each early return of null (region not decodable, no origin
     * source, callback gone or not alive, decode exception, ClassCastException from the view) ends
     * as onDrawFailed, provided the callback is still alive at delivery.
     */
    protected InitResult buildResult(Void... voids) {
        com.debug.log.Logger.debug("ColorDrawInitTask", "doInBackground start");
        // The region decode comes first because its width and height are the target size for the
        // PNG origin decode below.
        Bitmap regionBitmap = decodeBitmap(imagePath, colorMode == 2);
        if (regionBitmap == null) {
            return null;
        }
        // Carries the origin's dimensions into the view's load call; which size is used depends on
        // the branch taken.
        BitmapUtil.SizeHolder sizeHolder = new BitmapUtil.SizeHolder();
        int regionWidth = regionBitmap.getWidth();
        int regionHeight = regionBitmap.getHeight();
        ColorSource colorDrawData;

        // A usable reused origin bitmap wins over any file. Its own size, not the region size, goes
        // into the size holder.
        Bitmap mBitmap = originBitmapRef != null ? originBitmapRef.getBitmap() : null;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            colorDrawData = BitmapColorSource.fromBitmap(mBitmap);
            ((BitmapColorSource) colorDrawData).setReferenced(true);

            sizeHolder.setWidth(mBitmap.getWidth());
            sizeHolder.setHeight(mBitmap.getHeight());

        } else {
            // In PDF mode nothing is decoded here; the origin file is wrapped as a source, and the
            // region size stands in as the origin size.
            if (FillConfig.isPdfMode()) {
                colorDrawData = FileColorSource.fromFile(ColorCachePaths.resolveOriginFile(imagePath), FillConfig.getFileSourceConfig());
                sizeHolder.setWidth(regionWidth);
                sizeHolder.setHeight(regionHeight);
            } else {

                Bitmap originBitmap;
                try {
                    String path = ColorCachePaths.resolveOriginFile(imagePath).getAbsolutePath();
                    // Only a resolved origin path ending in "png" is decoded, scaled toward the
                    // region's width and height; any other path leaves originBitmap null and the
                    // task fails.
                    if (path.endsWith("png")) {
                        originBitmap = BitmapUtil.decodeScaled(path, regionWidth, regionHeight, null, null);
                        sizeHolder.setWidth(originBitmap.getWidth());
                        sizeHolder.setHeight(originBitmap.getHeight());
                    } else {
                        originBitmap = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                if (originBitmap == null) {
                    return null;
                }
                colorDrawData = BitmapColorSource.fromBitmap(originBitmap);
            }
        }

        // Checked after the file work, because the callback may have been collected or stopped
        // while decoding ran.
        ColorDrawCallback callback = callbackRef.get();
        if (callback == null) {
            return null;
        }
        if (!callback.isAlive()) {
            return null;
        }
        // One-slot out parameter that the view's load call fills with the colored bitmap; slot 0
        // becomes result.bitmap and stays null if the view never writes it.
        Bitmap[] retPair = new Bitmap[1];
        try {
            FillColorImageView coloredImageView = callback.getColorView();
            Bitmap mColoredBitmap = null;
            // A reused colored bitmap that is missing or recycled is reported, then the colored
            // layer is loaded from the cached colored file instead.
            if (coloredBitmapRef != null) {
                mColoredBitmap = coloredBitmapRef.getBitmap();
                if (mColoredBitmap == null || mColoredBitmap.isRecycled()) {
                    CrashReporter.reportError("mColoredBitmapRef get null bitmap", false, true);
                    mColoredBitmap = null;
                }

            }
            if (mColoredBitmap != null) {
                coloredImageView.loadBitmapPair(regionBitmap, mColoredBitmap, sizeHolder, retPair);
            } else {
                coloredImageView.loadBitmapWithFile(regionBitmap, ColorCachePaths.resolveColoredFile(imagePath), sizeHolder, retPair);
            }


        } catch (ClassCastException e) {
            return null;
        }

        // The origin source goes out as drawData and the view-produced bitmap as bitmap.
        InitResult result = new InitResult();
        result.bitmap = retPair[0];
        result.drawData = colorDrawData;
        return result;
    }

    /**
     * Decodes the cached region file for colorId as a mutable bitmap, reusing the idle bitmap's
     * memory when that bitmap is usable; isGradient does not change the decode.
     */
    private Bitmap decodeBitmap(String colorId, boolean isGradient) {
        {
            // decode region file
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inBitmap reuse by BitmapFactory works with mutable bitmaps, and the decoded result
            // is returned mutable.
            options.inMutable = true;
            Bitmap inBitmap = null;
            if (idleBitmapRef != null) {
                inBitmap = idleBitmapRef.getBitmap();
                // A recycled or empty idle bitmap cannot be decoded into, so the error is reported
                // and the decode allocates a new bitmap.
                if (inBitmap == null || inBitmap.isRecycled()) {
                    Object mBitmapRef = null;
                    CrashReporter.reportError("mIdleBitmapRef get null bitmap: " + mBitmapRef, false, true);
                    inBitmap = null;

                }
            }
            options.inBitmap = inBitmap;
            Bitmap mapBitmap = BitmapFactory.decodeFile(ColorCachePaths.resolveRegionFile(colorId).getAbsolutePath(), options);

            // A region file that fails to decode is deleted, so the next attempt does not decode
            // the same file again; the task then fails.
            if (mapBitmap == null) {
                ColorCachePaths.resolveRegionFile(colorId).delete();
                return null;
            }

            return mapBitmap;
        }
    }


    /**
     * Runs on the main thread; when the callback is gone or not alive, neither onDrawFailed nor
     * onDrawReady is called.
     */
    private void deliverResult(InitResult result) {
        ColorDrawCallback callback = callbackRef.get();
        if (callback != null && callback.isAlive()) {
            if (result == null) {
                callback.onDrawFailed();
            } else {
                callback.onDrawReady(result.drawData, result.bitmap);
            }
        }
    }

    /**
     * AsyncTask runs this on a worker thread and passes its return value to onPostExecute on the
     * main thread.
     */
    @Override
    protected ColorDrawInitTask.InitResult doInBackground(Void... voids) {
        return buildResult(voids);
    }

    @Override
    protected void onPostExecute(ColorDrawInitTask.InitResult result) {
        deliverResult(result);
    }

    protected static class InitResult {
        ColorSource drawData;
        Bitmap bitmap;
    }


    /**
     * isAlive is checked before getColorView is used in the background and again before either
     * delivery method runs.
     */
    public interface ColorDrawCallback {
        boolean isAlive();

        FillColorImageView getColorView();

        void onDrawReady(ColorSource data, Bitmap color);

        void onDrawFailed();
    }
}
