/*
 * Prepares the local files for one image before it is drawn, trying up to three sources in turn
 * and reporting the outcome through DownloadProgressManager. load picks a path: a package known to
 * LocalDataSourceImpl, or else legacy on-disk data; either path falls back to loadRemote on error,
 * which reads or fetches the entity, downloads and unzips what resourceState says is missing, then
 * checks the files again. Each chain runs on the io scheduler, delivers on the main thread and is
 * held in the shared disposables, so a new load cancels the old one. File copying and deleting run
 * on a small background pool.
 */
package com.minovex.business.color.draw.ImageResource;

import android.text.TextUtils;

import com.minovex.account.listener.ColorUserManager;
import com.minovex.data.model.ImageInfo;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;
import com.minovex.business.color.draw.ImageResource.download.DownloadManager;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.util.FileHasher;
import com.minovex.data.decoder.ImgEntityDecoder;
import com.minovex.data.local.LocalDataSourceImpl;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.business.main.MainLogger;
import com.minovex.library.base.FileCopyUtils;
import com.debug.log.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class ImageResourcePreloader {
    private static final String TAG = "PrepareLoad";

    // Resource states, also passed to the download manager as the download type
    private static final int RES_STATE_DOWNLOAD_ALL = 111;
    private static final int RES_STATE_DOWNLOAD_ZIP = 112;
    private static final int RES_STATE_DOWNLOAD_ORIGIN = 113;
    /**
     * The only state needing no download; prepareResources treats every other value as a download
     * and then requires this one.
     */
    private static final int RES_STATE_READY = 114;

    private volatile static ImageResourcePreloader instance;

    public static ImageResourcePreloader getInstance() {
        if (instance == null) {
            synchronized (ImageResourcePreloader.class) {
                if (instance == null) {
                    instance = new ImageResourcePreloader();
                }
            }
        }
        return instance;
    }

    /**
     * Recreated on every new load; fallback chains started by the error handlers are added to
     * whichever set is current at that moment.
     */
    private CompositeDisposable disposables;
    /**
     * Id of the image in flight; cleared by resetCurrent on every finish or final error, so a
     * later load of the same id starts again instead of being ignored.
     */
    private String currentResource;
    private ExecutorService executor;

    public ImageResourcePreloader() {
        initErrorHandler();
    }

    /**
     * A repeat call for the id already in flight returns early; any other id disposes the previous
     * chains before reset() announces a new load start.
     */
    public void load(String imgId) {
        if (currentResource != null && currentResource.equals(imgId)) {
            return;
        }
        if (disposables != null) {
            disposables.dispose();
        }
        currentResource = imgId;
        disposables = new CompositeDisposable();
        DownloadProgressManager.getInstance().reset();
        if (LocalDataSourceImpl.getInstance().contains(imgId)) {
            loadLocalPackage(imgId);
        } else {
            loadFallback(imgId);
        }
    }

    /**
     * An error here is not reported to the listener but handed to loadRemote.
     */
    private void loadLocalPackage(String imgId) {
        disposables.add(
                Observable.just(imgId)
                        .flatMap(s -> checkLocalPackage(imgId, s))
                        .map(ImageResourcePreloader::toDownloadInfo)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::finishLocalLoad, e -> onLocalLoadError(imgId, e))
        );
    }

    /**
     * Returns the package info only when the stored info file exists or the user id is empty;
     * otherwise it errors so that loadRemote takes over.
     */
    private Observable<ImageInfo> checkLocalPackage(String args, String imgId) throws Exception {
        ImageInfo info = LocalDataSourceImpl.getInstance().load(args);
        File oldInfoFile = ColorCachePaths.resolveImgBeanFile(args);
        if (oldInfoFile.exists() || TextUtils.isEmpty(ColorUserManager.getUserId())) {
            MainLogger.logEvent("local package data OK!");
            Logger.e(TAG, "load package data is success");
            return Observable.just(info);
        }
        return Observable.error(newLoadException("gp sync progress"));
    }

    private static DownloadInfo toDownloadInfo(ImageInfo info) throws Exception {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setResource(info);
        return downloadInfo;
    }

    /**
     * The info is marked completed before publishing, so a listener attached later through
     * setListener gets the same onLoadReady replay.
     */
    private void finishLocalLoad(DownloadInfo info) throws Exception {
        info.setCompleted(true);
        resetCurrent();
        DownloadProgressManager.getInstance().onDownloadReady(info);
    }

    private void onLocalLoadError(String imgId, Throwable e) throws Exception {
        loadRemote(imgId);
    }

    private void loadFallback(String imgId) {
        disposables.add(
                Observable.just(imgId)
                        .flatMap(s -> checkOldLocalData(imgId, s))
                        .flatMap(imageInfo -> checkNewFiles(imgId, imageInfo))
                        .map(ImageResourcePreloader::toDownloadInfoFromBundle)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(info -> finishFallbackLoad(imgId, info), e -> onFallbackError(imgId, e))
        );
    }

    /**
     * Legacy data is used only when no new-format bean exists and a legacy bean does; each other
     * case errors into onFallbackError, which loads remotely and deletes the legacy files.
     */
    private Observable<ImageInfo> checkOldLocalData(String imgId, String s) throws Exception {
        if (ColorWorkStore.loadImgBean(imgId) != null) {
            return Observable.error(newLoadException("use new img data "));
        }
        com.minovex.data.db.entities.ImgEntity entity = ColorWorkStore.loadLegacyImgBean(imgId);
        if (entity == null) {
            return Observable.error(newLoadException("old data is null"));
        }
        Logger.e(TAG, "load old local data is success");
        return Observable.just(ImgEntityDecoder.decodeEntity(entity));
    }

    /**
     * Accepts the legacy data only if the executed marker, the origin file and the region file
     * exist, plus the colored file when color type is 2; e.g. type 2 without a colored file errors
     * out.
     */
    private Observable<ImageInfo> checkNewFiles(String imgId, ImageInfo info) throws Exception {
        boolean executed = ColorCachePaths.legacyExecutedFile(imgId).exists();
        if (!executed) {
            return Observable.error(newLoadException("no excute need load new data"));
        }
        File originFile = ColorCachePaths.legacyOriginFile(imgId);
        File regionFile = ColorCachePaths.legacyRegionFile(imgId);
        // color type 2 also needs a colored file
        boolean isColorType = info.getColorType() == 2;
        File coloredFile = isColorType ? ColorCachePaths.legacyColoredFile(imgId) : null;
        boolean fileReady = originFile.exists() && regionFile.exists() && (!isColorType || coloredFile.exists());
        if (!fileReady) {
            return Observable.error(newLoadException("some old file not exist"));
        }
        return Observable.just(info);
    }

    private static DownloadInfo toDownloadInfoFromBundle(ImageInfo info) throws Exception {
        DownloadInfo newInfo = new DownloadInfo();
        newInfo.setResource(info);
        return newInfo;
    }

    /**
     * After publishing, the legacy files are copied to the new cache paths in the background, so a
     * later resourceState check can find them there.
     */
    private void finishFallbackLoad(String imgId, DownloadInfo info) throws Exception {
        info.setCompleted(true);
        resetCurrent();
        DownloadProgressManager.getInstance().onDownloadReady(info);
        scheduleMoveFiles(imgId);
    }

    /**
     * The legacy files are deleted whatever the error was, including the case where new-format
     * data already exists.
     */
    private void onFallbackError(String imgId, Throwable e) throws Exception {
        loadRemote(imgId);
        scheduleDeleteFiles(imgId);
    }

    /**
     * Last path: errors here end the load and are reported to the listener rather than retried.
     */
    private void loadRemote(String imgId) {
        disposables.add(
                Observable.just(imgId)
                        .flatMap(s -> fetchEntity(imgId, s))
                        .map(ImageResourcePreloader::entityToDownloadInfo)
                        .flatMap(downloadInfo -> prepareResources(imgId, downloadInfo))
                        .map(ImageResourcePreloader::identity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::finishPreLoad, e -> onPreLoadError(imgId, e))
        );
    }

    /**
     * A stored new-format bean is used first; otherwise the detail is fetched through
     * ColorImageRepo, taking the second element of the returned pair, and saved so a later load
     * finds it locally.
     */
    private Observable<ImgEntity> fetchEntity(String imgId, String s) throws Exception {
        com.minovex.data.db.entities.ImgEntity localEntity = ColorWorkStore.loadImgBean(imgId);
        if (localEntity != null) {
            Logger.e(TAG, "load new local data is success");
            return Observable.just(localEntity);
        }
        com.minovex.data.db.entities.ImgEntity newEntity =
                (com.minovex.data.db.entities.ImgEntity) ColorImageRepo.getInstance().loadImgDetail(imgId, null).second;
        if (newEntity == null) {
            return Observable.error(newLoadException("result imgEntity is null"));
        }
        ColorWorkStore.saveImgBean(newEntity);
        Logger.e(TAG, "load remote data is success");
        return Observable.just(newEntity);
    }

    /**
     * Returning null for an invalid decode makes RxJava's map fail the stream with a
     * NullPointerException, which ends in onPreLoadError.
     */
    private static DownloadInfo entityToDownloadInfo(com.minovex.data.db.entities.ImgEntity entity) throws Exception {
        ImageInfo info = ImgEntityDecoder.decodeEntity(entity);
        if (!ImgEntityDecoder.isValid(info)) {
            return null;
        }
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setResource(info);
        downloadInfo.setSavePath(entity.getSavePath());
        downloadInfo.setFileName(entity.getFileName());
        return downloadInfo;
    }

    /**
     * Downloads only what resourceState reports missing: ALL passes save path and file name, ZIP
     * only the save path, ORIGIN only the file name. A non-empty save path means an archive,
     * unzipped into cacheDir/imgId/ with a password derived from the id. Whatever ran, the state
     * is computed again and must be READY, so a download that left files missing still fails the
     * chain.
     */
    private Observable<DownloadInfo> prepareResources(String imgId, DownloadInfo downloadInfo) throws Exception {
        int resourceState = resourceState(imgId, downloadInfo.getResource());
        String saveDir = null;
        String fileName = null;
        switch (resourceState) {
            case RES_STATE_DOWNLOAD_ALL: {
                saveDir = downloadInfo.getSavePath();
                fileName = downloadInfo.getFileName();
                break;
            }
            case RES_STATE_DOWNLOAD_ZIP: {
                saveDir = downloadInfo.getSavePath();
                break;
            }
            case RES_STATE_DOWNLOAD_ORIGIN: {
                fileName = downloadInfo.getFileName();
                break;
            }
        }
        if (RES_STATE_READY == resourceState) {
            downloadInfo.setCached(true);
        } else {
            if (!TextUtils.isEmpty(saveDir)) {
                String imgDir = DownloadManager.getInstance().getCacheDir() + File.separator + imgId + File.separator;
                char[] zipPwd = getZipPassword(imgId);
                String zipFile = DownloadManager.getInstance().loadResources(saveDir, fileName, resourceState, imgId);
                if (!unzip(zipFile, imgDir, zipPwd)) {
                    return Observable.error(newLoadException("unzip failed"));
                }
            } else {
                DownloadManager.getInstance().loadResources(saveDir, fileName, resourceState, imgId);
            }
            if (resourceState(imgId, downloadInfo.getResource()) != RES_STATE_READY) {
                return Observable.error(newLoadException("some resource file is not exist"));
            }
        }
        return Observable.just(downloadInfo);
    }

    private static DownloadInfo identity(DownloadInfo downloadInfo) throws Exception {
        return downloadInfo;
    }

    /**
     * The same completed-then-publish order as the other finish handlers keeps the setListener
     * replay consistent.
     */
    private void finishPreLoad(DownloadInfo info) throws Exception {
        Logger.e(TAG, "preLoad data is success");
        info.setCompleted(true);
        resetCurrent();
        DownloadProgressManager.getInstance().onDownloadReady(info);
    }

    /**
     * Publishes a new cancelled DownloadInfo so that a late listener is replayed
     * onLoadFailed(null), then removes the image's whole cache and legacy files in the background.
     */
    private void onPreLoadError(String imgId, Throwable e) throws Exception {
        if (e != null) {
            Logger.e(TAG, "preLoad data is failed: " + e.getMessage());
        }
        resetCurrent();
        DownloadInfo errInfo = new DownloadInfo();
        errInfo.setCancelled(true);
        DownloadProgressManager.getInstance().onError(e, errInfo);
        scheduleDeleteCache(imgId);
    }

    private void resetCurrent() {
        currentResource = null;
    }

    private LoadException newLoadException(String message) {
        return new LoadException(message);
    }

    /**
     * The same id always yields the same password, because it is a hash of the id joined with a
     * fixed suffix.
     */
    private char[] getZipPassword(String imgId) {
        String password = FileHasher.hash(imgId + "ZIP_PASSWORD_SALT_PLACEHOLDER");
        return password.toCharArray();
    }

    /**
     * Returns false for an empty path, an archive zip4j rejects, or any exception while reading or
     * extracting.
     */
    private boolean unzip(String zipFile, String intoDir, char[] password) {
        if (TextUtils.isEmpty(zipFile)) {
            return false;
        }
        ZipFile zip4j = new ZipFile(zipFile, password);
        if (!zip4j.isValidZipFile()) {
            Logger.e(TAG, "ZipFile is not Valid");
            return false;
        }

        File dstFile = new File(intoDir);
        if (dstFile.isDirectory() && !dstFile.exists() && !dstFile.mkdirs()) {
            Logger.e(TAG, "destDir is not exist");
            return false;
        }

        try {
            List<FileHeader> fileHeaders = zip4j.getFileHeaders();
            // Entries under __MACOSX are removed from the archive itself before extracting, so
            // they never reach intoDir.
            List<FileHeader> removeMacosxDir = new ArrayList<>();
            for (FileHeader fileHeader : fileHeaders) {
                String name = fileHeader.getFileName();
                if (name.startsWith("__MACOSX")) {
                    removeMacosxDir.add(fileHeader);
                }
            }

            for (FileHeader fileHeader : removeMacosxDir) {
                zip4j.removeFile(fileHeader);
            }

            zip4j.extractAll(intoDir);

            // In lottie mode each top-level file in intoDir that is itself a valid zip is
            // extracted without a password into intoDir plus lottie; with intoDir ending in a
            // separator that gives cacheDir/imgId/lottie. The suffix is appended once for the
            // whole loop, and a failed nested extraction leaves the result true.
            if (FillConfig.isLottieMode()) {
                if (dstFile.isDirectory()) {
                    File[] files = dstFile.listFiles();
                    File file;
                    String intoDirResult = intoDir;
                    for (int i = 0, files_length = files.length; i < files_length; i++) {
                        file = files[i];
                        ZipFile innerZip4j = new ZipFile(file.getPath(), null);
                        if (innerZip4j.isValidZipFile()) {
                            // nested archives are extracted into a "lottie" directory
                            if (!intoDirResult.contains("lottie")) {
                                intoDirResult = intoDirResult + "lottie";
                            }
                            unzip(file.getPath(), intoDirResult, null);
                        }
                    }
                }
            }


            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Region present (plus colored when type is 2) with origin present gives READY; region present
     * but origin missing gives DOWNLOAD_ORIGIN; region missing with origin present gives
     * DOWNLOAD_ZIP; both missing gives DOWNLOAD_ALL. In lottie mode every case that is not READY
     * becomes DOWNLOAD_ZIP.
     */
    private int resourceState(String imgId, ImageInfo resource) {
        boolean isPerfect = resource.getColorType() == 2;
        File regionFile = ColorCachePaths.regionFile(imgId);
        File coloredFile = isPerfect ? ColorCachePaths.coloredFile(imgId) : null;
        boolean originFileShouldExist = false;
        File originFile = ColorCachePaths.originFile(imgId);
        boolean originFileNeedExist = regionFile.exists() && (!isPerfect || coloredFile.exists());
        if (originFileNeedExist) {
            if (originFile.exists()) {
                return RES_STATE_READY;
            }
            originFileShouldExist = true;
        }
        if (FillConfig.isLottieMode()) {
            if (originFile.exists() && originFileShouldExist) {
                return RES_STATE_READY;
            }
            return RES_STATE_DOWNLOAD_ZIP;
        }
        if (!originFile.exists() && originFileShouldExist) {
            return RES_STATE_DOWNLOAD_ORIGIN;
        }
        if (originFile.exists() && !originFileShouldExist) {
            return RES_STATE_DOWNLOAD_ZIP;
        }
        return RES_STATE_DOWNLOAD_ALL;
    }

    /**
     * Mirrors resourceState but only answers whether it would return READY, and is static so
     * callers need no preloader instance.
     */
    public static boolean isReady(String imageId, int colorType) {
        boolean isPerfect = colorType == 2;
        File regionFile = ColorCachePaths.regionFile(imageId);
        File coloredFile = isPerfect ? ColorCachePaths.coloredFile(imageId) : null;
        boolean originFileShouldExist = false;
        File originFile = ColorCachePaths.originFile(imageId);
        boolean originFileNeedExist = regionFile.exists() && (!isPerfect || coloredFile.exists());
        if (originFileNeedExist) {
            if (originFile.exists()) {
                return true;
            }
            originFileShouldExist = true;
        }
        if (FillConfig.isLottieMode()) {
            return originFile.exists() && originFileShouldExist;
        }
        if (!originFile.exists() && originFileShouldExist) {
            return false;
        }
        if (originFile.exists() && !originFileShouldExist) {
            return false;
        }
        return false;
    }

    /**
     * The copy is not awaited, so the image is already reported ready while copying continues.
     */
    private void scheduleMoveFiles(String imgId) {
        ExecutorService executor1 = getExecutor();
        executor1.submit(() -> {
            moveFiles(imgId);
        });
    }

    /**
     * Copies rather than moves, so the legacy files stay in place. The colored file is copied only
     * if present, since only some color types have one.
     */
    private static void moveFiles(String imgId) {
        File infoFile = ColorCachePaths.imgBeanFile(imgId);
        FileCopyUtils.copyFile(ColorCachePaths.legacyImgBeanFile(imgId), infoFile);
        File originFile = ColorCachePaths.originFile(imgId);
        FileCopyUtils.copyFile(ColorCachePaths.legacyOriginFile(imgId), originFile);
        FileCopyUtils.copyFile(ColorCachePaths.legacyRegionFile(imgId), ColorCachePaths.regionFile(imgId));
        File legacyColoredFile = ColorCachePaths.legacyColoredFile(imgId);
        if (legacyColoredFile.exists()) {
            FileCopyUtils.copyFile(legacyColoredFile, ColorCachePaths.coloredFile(imgId));
        }
        FileCopyUtils.copyFile(ColorCachePaths.legacyExecutedFile(imgId), ColorCachePaths.executedFile(imgId));

        File targetInfoFile = ColorCachePaths.infoFile(imgId);
        FileCopyUtils.copyFile(ColorCachePaths.legacyInfoFile(imgId), targetInfoFile);

        File targetForegFile = ColorCachePaths.foregFile(imgId);
        FileCopyUtils.copyFile(ColorCachePaths.legacyForegFile(imgId), targetForegFile);

        File targetThumbFile = ColorCachePaths.thumbFile(imgId);
        FileCopyUtils.copyFile(ColorCachePaths.legacyThumbFile(imgId), targetThumbFile);
    }

    private void scheduleDeleteFiles(String imgId) {
        ExecutorService executor1 = getExecutor();
        executor1.submit(() -> {
            deleteFiles(imgId);
        });
    }

    private static void deleteFiles(String imgId) {
        File regionFile = ColorCachePaths.legacyRegionFile(imgId);
        File originFile = ColorCachePaths.legacyOriginFile(imgId);
        File coloredFile = ColorCachePaths.legacyColoredFile(imgId);
        if (regionFile.exists()) {
            regionFile.delete();
        }
        if (originFile.exists()) {
            originFile.delete();
        }
        if (coloredFile.exists()) {
            coloredFile.delete();
        }
    }

    /**
     * Public so other code can purge one image: removes its internal cache directory and the
     * legacy region, origin and colored files.
     */
    public void scheduleDeleteCache(String imgId) {
        ExecutorService executor1 = getExecutor();
        executor1.submit(() -> {
            deleteCache(imgId);
        });
    }

    private static void deleteCache(String imgId) {
        File imgCacheDir = ColorCachePaths.cacheDirInternal(imgId);
        FileCopyUtils.delete(imgCacheDir);
        File regionFile = ColorCachePaths.legacyRegionFile(imgId);
        File originFile = ColorCachePaths.legacyOriginFile(imgId);
        File coloredFile = ColorCachePaths.legacyColoredFile(imgId);
        if (regionFile.exists()) {
            regionFile.delete();
        }
        if (originFile.exists()) {
            originFile.delete();
        }
        if (coloredFile.exists()) {
            coloredFile.delete();
        }
    }

    /**
     * Created lazily with two threads and reused for every copy and delete task.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(2);
        }
        return executor;
    }

    /**
     * Sets RxJava's process-wide error handler, so errors that can no longer be delivered, such as
     * those raised after load disposes a chain, are logged instead of crashing the app.
     */
    private void initErrorHandler() {
        RxJavaPlugins.setErrorHandler(ImageResourcePreloader::logError);
    }

    private static void logError(Throwable e) throws Exception {
        if (e != null) {
            Logger.e(TAG, e.getMessage());
        }
    }
}
