/*
 * Prepares a coloring page on a background thread and hands the result to the activity on the main
 * thread. It decodes the origin image, either as a bitmap or as a file-backed PDF source, then
 * decodes and size-checks the region map. It rebuilds the colored areas from stored tasks or from
 * the progress array, and passes everything to the activity's fill view. Each bitmap the fill view
 * exposes is wrapped in a reference-counted holder and retained once here; every getter call
 * retains again, and destroy drops only the task's own holds. An optional Lottie directory adds
 * layered animation for the completed area ids; any failed step returns null, which shows a load
 * failure.
 */
package com.minovex.business.color.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseIntArray;

import com.airbnb.lottie.LottieDrawable;
import com.debug.log.Logger;
import com.minovex.abtest.ABTestManager;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.business.color.draw.lottie.LottieProvider;
import com.minovex.common.util.BitmapUtil;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.FillGridCalc;
import com.minovex.color.fill.loader.pdf.PdfRegionClient;
import com.minovex.color.fill.data.core.Area;
import com.minovex.color.fill.data.core.AreaInfo;
import com.minovex.color.fill.data.core.source.BitmapColorSource;
import com.minovex.color.fill.data.core.source.ColorSource;
import com.minovex.color.fill.data.core.source.FileColorSource;
import com.minovex.color.fill.data.core.task.ColorTask;
import com.minovex.crash.CrashReporter;
import com.minovex.data.model.ImageInfo;
import com.minovex.data.model.PlanRegion;
import com.minovex.exception.DebugException;
import com.minovex.library.base.BitmapRef;
import com.minovex.library.base.FileCopyUtils;
import com.minovex.library.base.ToastUtils;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Takes no input and reports no progress; the result is a ColorDrawResult, or null when loading
 * failed.
 */
public class ColorDrawInitTask extends AsyncTask<Void, Void, ColorDrawInitTask.ColorDrawResult> {
    /**
     * Only 1 or 2 passes the constructor; 2 turns on recovery from the stored colored file.
     */
    private final int colorType;
    /**
     * Equals sizeType when that is 1 or 2, otherwise 1.
     */
    private final int fillMode;
    private ImageInfo params;
    /**
     * Held weakly so the running task does not keep a closed activity alive; each use checks for
     * null and for finishing or destroyed.
     */
    private Reference<ColorDrawActivity> activityRef;

    /**
     * Each holder is retained once when created in doInBackground, and that hold is released in
     * destroy.
     */
    private BitmapRef originRef;
    private BitmapRef coloredRef;
    private BitmapRef idleRef;

    /**
     * source is always set on a non-null result; both Lottie fields stay null when the image has
     * no Lottie directory.
     */
    static class ColorDrawResult {
        ColorSource source;
        private LottieProvider lottieLayers;
        private LottieDrawable lottieDrawable;
    }

    public ColorDrawInitTask(ColorDrawActivity activity, ImageInfo params) {
        activityRef = new WeakReference<>(activity);
        this.params = params;
        this.colorType = params.getColorType();
        int sizeType = params.getSizeType();
        // For example, a sizeType of 0 or 3 falls back to fillMode 1.
        if (sizeType == 1 || sizeType == 2) {
            this.fillMode = sizeType;
        } else {
            this.fillMode = 1;
        }
        // Any other color type fails at construction, before the task can be executed.
        if (!(this.colorType == 1 || this.colorType == 2)) {
            throw new DebugException("Not support colortype " + this.colorType);
        }
    }

    /**
     * Returns a bitmap exactly width by height, or null when the source is of neither kind or the
     * region decoder's initSize returns null.
     */
    private Bitmap loadSourceBitmap(Context context, String imgId, ColorSource source, int width, int height) {
        Bitmap sourceBitmap = null;
        if (source instanceof BitmapColorSource) {
            Bitmap bmp = ((BitmapColorSource) source).getBitmap();
            // On a size match the source's own instance is returned, and doInBackground detects
            // this by identity to mark the source as referenced.
            if (bmp.getWidth() == width && bmp.getHeight() == height) {
                sourceBitmap = bmp;
            } else {
                sourceBitmap = BitmapUtil.scaleBitmap(bmp, width, height, true);
            }
        } else if (source instanceof FileColorSource) {
            PdfRegionClient client = ((FileColorSource) source).getRegionDecoder();
            if (client.initSize(context, null) != null) {
                sourceBitmap = client.getBitmap(width, height);
            }
        }
        return sourceBitmap;
    }

    /**
     * Decodes the cached region map as a mutable bitmap and rejects it when it is missing or
     * larger than FillGridCalc.maxGridSize allows, for example one pixel wider than maxArr[0].
     */
    private static Bitmap decodeRegionBitmap(String imgId, int imgBiz, int msize) {
        Bitmap bitmap = null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inMutable = true;

        int[] maxArr = FillGridCalc.maxGridSize(imgBiz, msize);

        bitmap = BitmapFactory.decodeFile(ColorCachePaths.resolveRegionFile(imgId).getAbsolutePath(), o);
        if (bitmap == null || bitmap.getWidth() > maxArr[0] || bitmap.getHeight() > maxArr[1]) {
            Logger.error("ColorDrawInitTask", "decode region file err!!");
            // The rejected file is deleted so the next open does not decode the same bad cache.
            ColorCachePaths.resolveRegionFile(imgId).delete();
            if (bitmap != null) {
                // The oversized bitmap is never handed out, so it is recycled here before
                // returning.
                bitmap.recycle();
            }
            return null;
        }
        return bitmap;
    }

    @Override
    protected ColorDrawResult doInBackground(Void... params) {
        Logger.debug("ColorDrawInitTask", "doInBackground start");
        String imgId = this.params.getId();
        PlanRegion[] regions = this.params.getPlan();
        HashMap<Integer, Area> centerMap = this.params.getCenter();
        // A missing or empty plan or center map ends loading with a null result, which
        // onPostExecute turns into showLoadFailed.
        if (regions == null || regions.length == 0 || centerMap == null || centerMap.size() == 0) {
            return null;
        }

        // Target decode size for the PNG path, taken from color type and fill mode.
        int[] gridSize = FillGridCalc.gridSize(this.colorType, this.fillMode);

        ColorSource source = null;
        // In PDF mode nothing is decoded here; the file source renders later through its region
        // decoder.
        if (FillConfig.isPdfMode()) {
            File resourceFile = ColorCachePaths.resolveOriginFile(imgId);
            source = FileColorSource.fromFile(resourceFile, FillConfig.getFileSourceConfig());
        } else {
            Bitmap bitmap;
            try {
                // Both a thrown exception and a null bitmap end loading with a null result.
                bitmap = com.minovex.color.fill.util.BitmapUtil.decodePng(ColorCachePaths.resolveOriginFile(imgId), gridSize[0], gridSize[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (bitmap == null) {
                return null;
            }
            source = BitmapColorSource.fromBitmap(bitmap);
        }

        boolean recover = this.colorType == 2;

        Bitmap regionBitmap = decodeRegionBitmap(imgId, this.colorType, this.fillMode);
        if (regionBitmap == null) {
            return null;
        }


        //局部区域信息
        HashMap<Integer, Set<Integer>> blocks = new HashMap<>();
        // Block keys are plan indexes, so block i holds the area ids of regions[i].
        for (int i = 0; i < regions.length; i++) {
            blocks.put(i, regions[i].areas);
        }

        // Stored tasks take precedence; when there are none, they are rebuilt from the progress
        // array and saved so the next open can load them directly.
        List<ColorTask> tasks = ColorWorkStore.loadBlocks(imgId);
        boolean useTasks = tasks != null && !tasks.isEmpty();

        if (!useTasks) {
            int[] progress = this.params.getProgress();
            if (progress != null && progress.length > 0) {
                tasks = new LinkedList<>();
                fillRegionColors(regions, progress, tasks);
                ColorWorkStore.saveBlocks(imgId, tasks);
            }
        }

        // Checked after the file work and before any view is touched, since the activity may have
        // closed meanwhile.
        ColorDrawActivity mActivity = activityRef.get();
        if (mActivity == null) {
            return null;
        }
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            return null;
        }

        // With the default of 1, local center creation is on unless the experiment sets another
        // value.
        boolean createCenterMapByLocal = ABTestManager.getInstance().getInt("create_centermap_by_local", 1) == 1;
        boolean useRipple = false;
        // ripple animation is only enabled on API 24 to 27
        if (Build.VERSION.SDK_INT > 23 && Build.VERSION.SDK_INT < 28) {
            useRipple = true;
        }

        Logger.log("[image] localCenter = "
                + createCenterMapByLocal + ", hasRipple = " + useRipple);

        Bitmap localCenterBitmap = null;

        // When local creation is on, a missing source bitmap aborts loading; when it is off, the
        // fill view receives a null center bitmap.
        if (createCenterMapByLocal) {
            localCenterBitmap = loadSourceBitmap(mActivity, imgId, source, regionBitmap.getWidth(), regionBitmap.getHeight());
            if (localCenterBitmap == null) {
                return null;
            }
        }

        // originRef holds the local center bitmap when one exists, else the raw bitmap of a
        // BitmapColorSource; in PDF mode without a local center it stays null.
        if (localCenterBitmap != null) {
            originRef = new BitmapRef(localCenterBitmap);
            originRef.retain();
            // The source is marked referenced only when it shares its bitmap with originRef, not
            // when a scaled copy was made.
            if (source instanceof BitmapColorSource && ((BitmapColorSource) source).getBitmap() == localCenterBitmap) {
                ((BitmapColorSource) source).setReferenced(true);
            }
        } else {
            if (source instanceof BitmapColorSource) {
                BitmapColorSource bitmapSource = (BitmapColorSource) source;
                originRef = new BitmapRef(bitmapSource.getBitmap());
                originRef.retain();
                bitmapSource.setReferenced(true);
            }
        }

        File coloredFile = null;
        // Only color type 2 passes the colored file; type 1 passes null.
        if(recover){
            coloredFile = ColorCachePaths.resolveColoredFile(imgId);
        }
        // Runs on this background thread and sets up the fill view with every decoded input.
        mActivity.binding.fillColorImageView.initFillMachineWithData(localCenterBitmap, regionBitmap, coloredFile, tasks, centerMap, blocks, useRipple, this.colorType, this.fillMode);


        // Each non-null bitmap from the fill view gets one retained holder, balanced by destroy.
        Bitmap bitmap = mActivity.binding.fillColorImageView.getColoredBitmap();
        if(bitmap != null){
            coloredRef = new BitmapRef(bitmap);
            coloredRef.retain();
        }

        bitmap = mActivity.binding.fillColorImageView.getEditedBitmap();
        if(bitmap != null){
            idleRef = new BitmapRef(bitmap);
            idleRef.retain();
        }

        ColorDrawResult drawResult = new ColorDrawResult();
        drawResult.source = source;

        Logger.info("ColorDrawInitTask", Arrays.toString(ColorCachePaths.cacheDirInternal(imgId).listFiles()));

        // The Lottie directory is optional, but when present it must contain both JSON files;
        // otherwise it is deleted, the error is reported and loading fails, so the next open
        // proceeds without it.
        File lottieDirFile = ColorCachePaths.lottieDir(imgId);
        if (lottieDirFile.exists() && lottieDirFile.isDirectory()) {
            LottieProvider lottieLayers = new LottieProvider(lottieDirFile.getAbsolutePath());
            File dynamicLottieFile = new File(lottieDirFile, "dynamic_lottie.json");
            File layerFile = new File(lottieDirFile, "dynamic_layer.json");
            if (dynamicLottieFile.exists() && layerFile.exists()) {
                lottieLayers.loadAsync(dynamicLottieFile, layerFile);
                // Lottie levels are loaded for the area ids of the existing tasks (the numbers the
                // level table and unlockLevelAsync use).
                if (tasks != null) {
                    Set<Integer> set = new HashSet<>(tasks.size());
                    for (ColorTask task : tasks) {
                        // Keeps the low 24 bits of the id, so 0x01000005 becomes 5.
                        set.add(task.areaId & 0xffffff);
                    }
                    // The drawable is built only when tasks exist, while lottieLayers is set
                    // either way.
                    drawResult.lottieDrawable = lottieLayers.loadForLevels(set);
                }
                drawResult.lottieLayers = lottieLayers;
            } else {
                ToastUtils.showToastOnMainThread("not exists");
                FileCopyUtils.delete(lottieDirFile);
                CrashReporter.reportError("empty lottie dir " + lottieDirFile.getAbsolutePath(), false, true);
                return null;
            }
        }
        return drawResult;
    }

    /**
     * Maps each area index to its plan color, then appends one ColorTask per progress entry, in
     * progress order.
     */
    private static void fillRegionColors(PlanRegion[] regions, int[] progress, List<ColorTask> tasks){
        SparseIntArray indexColorMap = new SparseIntArray(); //索引 -- 颜色
        for (int i = 0; i < regions.length; i ++) {
            PlanRegion region = regions[i];
            // Color.parseColor throws IllegalArgumentException on a malformed color string, and
            // nothing here catches it.
            int color = Color.parseColor(region.color);
            for(int index : region.areas) {
                // An area listed in two regions keeps the color of the later region.
                indexColorMap.put(index, color);
            }
        }
        for (int index : progress) {
            // An index found in no region gets 0, the default that SparseIntArray.get returns.
            int color = indexColorMap.get(index);
            AreaInfo info = new AreaInfo();
            info.color = color;
            if (tasks != null) {
                tasks.add(new ColorTask(index, color));
            }
        }
    }

    @Override
    protected void onPostExecute(ColorDrawResult o) {
        applyResult(o);
    }

    /**
     * Does nothing when the activity is gone, finishing or destroyed; otherwise a null result
     * shows the failure screen and a non-null one starts the page.
     */
    protected void applyResult(ColorDrawResult source) {
        final ColorDrawActivity mActivity = activityRef.get();
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            if (source == null) {
                mActivity.showLoadFailed();
            } else {
                mActivity.onInitReady(source.source, source.lottieLayers, source.lottieDrawable);
            }
        }
    }

    /**
     * Releases only the single hold each holder got in doInBackground; nulling the fields makes a
     * second call do nothing.
     */
    public void destroy(){
        CrashReporter.addEvent("[BitmapRef] ColorDrawInitTask destroy begin...");
        if(originRef != null){
            originRef.release();
            originRef = null;
        }
        if(coloredRef != null){
            coloredRef.release();
            coloredRef = null;
        }
        if(idleRef != null){
            idleRef.release();
            idleRef = null;
        }
        CrashReporter.addEvent("[BitmapRef] ColorDrawInitTask destroy OK!");
    }

    /**
     * Each call adds one retain that the caller must release; name appears only in the logged
     * event, and null is returned when no holder exists.
     */
    BitmapRef getOriginRef(String name){
        if(originRef != null){
            int ret = originRef.retain();
            CrashReporter.addEvent("[BitmapRef] "+name+" originBitmap:"+originRef.getBitmap()+", ref: "+ret);
        }
        return originRef;
    }
    BitmapRef getColoredRef(String name){
        if(coloredRef != null){
            int ret = coloredRef.retain();
            CrashReporter.addEvent("[BitmapRef] "+name+" coloredBitmap:"+coloredRef.getBitmap()+", ref: "+ret);
        }
        return coloredRef;
    }
    BitmapRef getIdleRef(String name){
        if(idleRef != null){
            int ret = idleRef.retain();
            CrashReporter.addEvent("[BitmapRef] "+name+" idleBitmap:"+idleRef.getBitmap()+", ref: "+ret);
        }
        return idleRef;
    }
}
