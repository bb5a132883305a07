/*
 * Runs on its own thread to rebuild thumbnails for images whose coloring progress was recorded as
 * lost. For each id in LostColorStepStore, it copies the region, origin or foreground, and colored
 * files into a recovery temp directory. It then renders a thumbnail from those copies with
 * ThumbDrawer, copies the result to the thumb path and broadcasts the image id locally. Each id is
 * reported and then removed from the store whether or not recovery worked, and the temp directory
 * is deleted at the end. start2 launches it when the A/B switch allows.
 */
package com.minovex.business.color.draw;

import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.filler.ThumbDrawer;
import com.minovex.common.util.LostColorStepStore;
import com.minovex.crash.CrashReporter;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.library.base.FileCopyUtils;

import java.io.File;
import java.util.Set;

public class ColorProgressRecovery implements Runnable {

    private static final String RESCUE_THREAD = "RescueThread";

    /**
     * Checked before each image so the loop can stop early; recoverProgress sets it true when it
     * begins.
     */
    private volatile boolean running;

    @Override
    public void run() {
        Logger.debug(RESCUE_THREAD, "start");
        try {
            recoverProgress();
            // This sits inside the try after recovery, so an exception thrown while recovering
            // skips cleanup and leaves the temp files in place.
            clearTempDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug(RESCUE_THREAD, "end");
    }

    private void recoverProgress() {
        Set<String> ids = LostColorStepStore.getInstance().getAllKeys();
        running = true;
        for (String imgId : ids) {
            if (!running || Thread.currentThread().isInterrupted()) {
                break;
            }
            Logger.debug(RESCUE_THREAD, "start recover " + imgId);
            CrashReporter.reportError("color progress lost, imgId=" + imgId, false, false);
            boolean rs = recoverOne(imgId);
            Logger.debug(RESCUE_THREAD, "end recover " + imgId + ", rs=" + rs);
            // The analytics call is deferred until PbnAnalyze is ready; rs is captured per
            // iteration, so each report carries its own image's result.
            PbnAnalyze.runWhenReady(() -> reportRecovery(rs));
            // The step is removed even when recovery failed, so each lost id is attempted only
            // once.
            LostColorStepStore.getInstance().removeStep(imgId);
        }
    }

    private static void reportRecovery(boolean rs) {
        PbnAnalyze.Recovery.logRecoverThumb(rs);
    }

    private static boolean recoverOne(String imgId) {
        File regionFile = ColorCachePaths.resolveRegionFile(imgId);
        if (!regionFile.exists()) {
            Logger.info(RESCUE_THREAD, "region not exists");
            return false;
        }

        // the thumb is rendered from temporary copies of the source files
        File regionTempFile = ColorCachePaths.reginRecoverTempFile(imgId);
        FileCopyUtils.copyFile(regionFile, regionTempFile);

        File originPngFile;
        // In PDF mode on KitKat or later, the foreground file replaces the origin file as the
        // source image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && FillConfig.isPdfMode()) {
            originPngFile = ColorCachePaths.resolveForegFile(imgId);
        } else {
            originPngFile = ColorCachePaths.resolveOriginFile(imgId);
        }

        if (!originPngFile.exists()) {
            Logger.info(RESCUE_THREAD, "originPng not exists");
            return false;
        }

        File originTempFile = ColorCachePaths.originRecoverTempFile(imgId);
        FileCopyUtils.copyFile(originPngFile, originTempFile);


        File colorFile = ColorCachePaths.resolveColoredFile(imgId);
        File colorTempFile = ColorCachePaths.colorRecoverTempFile(imgId);
        FileCopyUtils.copyFile(colorFile, colorTempFile);

        ImgEntity entity = ColorWorkStore.loadImgEntity(imgId);
        if (entity == null) {
            Logger.info(RESCUE_THREAD, "entity not exists");
            return false;
        }
        String source = entity.getSourceType();
        String colorType = entity.getColorType();
        // Unknown or null strings fall back to 1. For example, source "wallpaper" with color type
        // "colored" gives sourceType 2 and colorImgType 2, which then requires the colored file to
        // exist.
        int sourceType = "normal".equals(source) ? 1 : (

                "wallpaper".equals(source) ? 2 : 1);
        int colorImgType = "normal".equals(colorType) ? 1 : (
                "colored".equals(colorType) ? 2 : 1
        );

        if (colorImgType == 2) {
            if (!colorFile.exists()) {
                Logger.info(RESCUE_THREAD, "colorFile not exists");
                return false;
            }
        }

        File executedFile = ColorCachePaths.resolveExecutedFile(imgId);
        int[] bitmapSize = ColorWorkStore.bitmapSizeFor(colorImgType, sourceType);
        File thumbTempFile = ColorCachePaths.targetRecoverTempFile(imgId);
        // Clears any thumbnail left by an earlier attempt, so a failed render cannot leave stale
        // output to be copied.
        if (thumbTempFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            thumbTempFile.delete();
        }


        Logger.debug(RESCUE_THREAD, "start draw thumb");
        ThumbDrawer drawer = new ThumbDrawer(colorImgType);
        int ret = drawer.render(
                new ThumbDrawer.RenderParams(sourceType,
                        regionTempFile, colorTempFile, originTempFile,
                        executedFile,
                        bitmapSize, thumbTempFile));
        drawer.release();
        Logger.debug(RESCUE_THREAD, "end draw thumb");
        // A render result of 0 means success; any other value returns false without touching the
        // real thumb file.
        if (ret == 0) {
            Logger.debug(RESCUE_THREAD, "thumb drawer process success");
        } else {
            Logger.error(RESCUE_THREAD, "thump drawer process err " + ret + " : msg=" + drawer.getErrorMessage());
            return false;
        }

        // The real thumbnail is overwritten only after a successful render. Receivers of the local
        // "renewStepOkey" action then get the image id under "key_imgid".
        FileCopyUtils.copyFile(thumbTempFile, ColorCachePaths.thumbFile(imgId));
        sendRenewStep(imgId);
        return true;

    }

    private static void sendRenewStep(String imgId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("renewStepOkey");
        broadcastIntent.putExtra("key_imgid", imgId);
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(broadcastIntent);
    }

    private static void clearTempDir() {
        FileCopyUtils.delete(ColorCachePaths.recoverTempDir());
    }

    /**
     * The "switch_backup" value is only logged; whether the thread starts depends on
     * LocalDataModel.abTestSwitch alone.
     */
    public static void start2() {
        String str = ABTestManager.getInstance().getString("switch_backup", "1");
        Logger.info(RESCUE_THREAD, "start flag=" + str);
        if (LocalDataModel.INSTANCE.abTestSwitch()) {
            new Thread(new ColorProgressRecovery(), "recoverColorProgressThread").start();
        }
    }
}
