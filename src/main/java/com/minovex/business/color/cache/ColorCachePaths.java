/*
 * Builds File paths for each coloring work's cache files and never reads or writes their contents.
 * Most per-image files live in a directory named after the image id under the ColorByNum-v11
 * storage root. Deprecated legacy variants sit flat in that root with the id as a filename prefix.
 * The resolve methods try the current path, sometimes a backup copy, then the legacy path, and
 * return the current path when none exists, so callers can test exists() on the result. A few
 * helpers point at the external obb tree, a separate recover-temp directory, and banner and jigsaw
 * folders that are created on demand.
 */
package com.minovex.business.color.cache;

import com.minovex.App;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.util.StorageUtils;
import com.minovex.data.LocalDataModel;
import com.minovex.data.backup.WorkBackup;

import java.io.File;

/**
 * a central storage place for work cache files path.
 * 1. @ColorCachePaths.java is only responsible for presenting file paths. And doesn't have functions to operate file content.
 */
public class ColorCachePaths {

    /**
     * Root folder name shared by the internal and obb trees; every per-image, legacy and external
     * path is derived from it, so renaming it makes all existing caches unreachable.
     */
    private static final String ROOT = "ColorByNum-v11";

    /**
     * Creates the banner subdirectory under the root if it is absent, so callers can write into it
     * directly; the mkdirs result is ignored, so the path is returned even if creation failed.
     */
    public static File bannerDir() {
        File directory = StorageUtils.getStorageDir(App.getInstance(), ROOT);
        File unzipDir = new File(directory, "banner-v2");
        if (!unzipDir.exists()) {
            unzipDir.mkdirs();
        }
        return unzipDir;
    }

    /**
     * Works like bannerDir but for the jigsaw folder, and returns a child of it; only the
     * directory is created, never the named file.
     */
    public static File jigsawDir(String fileName) {
        File directory = StorageUtils.getStorageDir(App.getInstance(), ROOT);
        File unzipDir = new File(directory, "jigsaw-v1");
        if (!unzipDir.exists()) {
            unzipDir.mkdirs();
        }
        return new File(unzipDir, fileName);
    }

    /**
     * Uses its own root name instead of ROOT, so none of the per-image or legacy paths in this
     * class point into it.
     */
    public static File cloudUpCacheDir() {
        return StorageUtils.getStorageDir(App.getInstance(), "CloudUpCache-v1");
    }

    /**
     * path: obb/ColorByNum-v11/imgid/total
     */
    public static File totalFile(String imgId) {
        return new File(cacheDirExternal(imgId), "total");
    }

    /**
     * path: obb/ColorByNum-v11/imgid/imgid+detail
     */
    public static File detailFile(String imgId) {
        return new File(cacheDirExternal(imgId), imgId + "detail");
    }

    /**
     * path: ColorByNum-v11/imgid+ext
     */
    private static File legacyFile(String id, String ext) {
        // The extension is appended with no separator, e.g. id "abc" and ext "re" give
        // ColorByNum-v11/abcre.
        return new File(legacyRootDir(), id + ext);
    }

    /**
     * path: ColorByNum-v11/imgid/imgid+_+suffix
     */
    public static File suffixedFile(String fileName, String suffix) {
        // The first argument serves both as the directory id and as the filename prefix, e.g.
        // ("abc", "region") gives ColorByNum-v11/abc/abc_region.
        return new File(cacheDirInternal(fileName), fileName + "_" + suffix);
    }

    /**
     * resolve origin BITMAP file path for line style and part color style.
     */
    @SuppressWarnings("deprecation")
    public static File resolveOriginFile(String imgId) {
        // Prefers the per-image file, then the legacy flat file; if neither exists the per-image
        // path is returned, so a following write lands in the current layout.
        File file = originFile(imgId);
        if (file.exists()) {
            return file;
        } else {
            File legacy = legacyOriginFile(imgId);
            if (legacy.exists()) {
                return legacy;
            }
            return file;
        }
    }

    @SuppressWarnings("deprecation")
    public static File originFile(String imgId) {
        // PDF mode uses the suffix "origin" and other modes use "png", so the same id maps to
        // different files; a file saved in one mode is not found after the mode changes.
        if (FillConfig.isPdfMode()) {
            return ColorCachePaths.suffixedFile(imgId, "origin");
        } else {
            return suffixedFile(imgId, "png");
        }
    }

    /**
     * path: ColorByNum-v11/imgid+ext
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public static File legacyOriginFile(String imgId) {
        // The extension has no separator here either, e.g. "abcpdf" or "abcpng" in the root.
        if (FillConfig.isPdfMode()) {
            return legacyFile(imgId, "pdf");
        } else {
            return legacyFile(imgId, "png");
        }
    }

    /**
     * Lookup order is the per-image thumb, then the backup preview only while the abTestSwitch
     * flag is on, then the legacy thumb; when nothing exists the per-image thumb path is returned.
     */
    public static File resolveThumbFile(String imgId) {
        File thumb = thumbFile(imgId);
        if (thumb.exists()) {
            return thumb;
        }

        if (LocalDataModel.INSTANCE.abTestSwitch()) {
            File preview =  WorkBackup.getInstance().getPreviewFile(imgId);
            if (preview.exists()) {
                return preview;
            }
        }

        File legacyThumb = legacyThumbFile(imgId);
        if (legacyThumb.exists()) {
            return legacyThumb;
        }

        return thumb;
    }

    /**
     * path: obb/ColorByNum-v11/imgid/imgid+thumb
     */
    public static File externalThumbFile(String imgId) {
        return new File(cacheDirExternal(imgId), imgId + "thumb");
    }

    /**
     * path: ColorByNum-v11/imgid/imgid+thumb
     */
    public static File thumbFile(String imgId) {
        return new File(cacheDirInternal(imgId), imgId + "thumb");
    }

    /**
     * path: ColorByNum-v11/imgid+thumb
     */
    @Deprecated
    public static File legacyThumbFile(String imgId) {
        return new File(legacyRootDir(), imgId + "thumb");
    }

    /**
     * Uses the same order as resolveThumbFile, with the backup's executed file as the middle
     * candidate.
     */
    public static File resolveExecutedFile(String imgId) {
        File executed = executedFile(imgId);
        if (executed.exists()) {
            return executed;
        }

        if (LocalDataModel.INSTANCE.abTestSwitch()) {
            File thumbnailFile = WorkBackup.getInstance().getExecutedFile(imgId);
            if (thumbnailFile.exists()) {
                return thumbnailFile;
            }
        }

        File legacyExecuted = legacyExecutedFile(imgId);
        if (legacyExecuted.exists()) {
            return legacyExecuted;
        }

        return executed;
    }

    /**
     * Checks only the per-image and legacy files and never the backup copy, so it can return false
     * where resolveExecutedFile still finds a backup file.
     */
    public static boolean hasExecuted(String imgId) {
        File executed = executedFile(imgId);
        if (executed.exists()) {
            return true;
        } else {
            File legacyExecuted = legacyExecutedFile(imgId);
            return legacyExecuted.exists();
        }
    }

    /**
     * path: obb/ColorByNum-v11/imgid/imgid+executed
     */
    public static File externalExecutedFile(String imgId) {
        return new File(cacheDirExternal(imgId), imgId + "executed");
    }

    /**
     * path: ColorByNum-v11/imgid/imgid+executed
     * legacy path: ColorByNum-v11/imgid+executed
     */
    public static File executedFile(String imgId) {
        return new File(cacheDirInternal(imgId), imgId + "executed");
    }

    /**
     * path: ColorByNum-v11/imgid+executed
     */
    @Deprecated
    public static File legacyExecutedFile(String imgId) {
        return new File(legacyRootDir(), imgId + "executed");
    }

    /**
     * path: obb/ColorByNum-v11/imgid/
     */
    public static File cacheDirExternal(String imgId) {
        // Uses the same relative path as cacheDirInternal but resolves it through getObbSubDir, so
        // the two trees hold separate copies.
        return StorageUtils.getObbSubDir(App.getInstance(),
                ROOT + File.separator + imgId);
    }

    /**
     * path: ColorByNum-v11/imgid/
     */
    public static File cacheDirInternal(String imgId) {
        return StorageUtils.getStorageDir(App.getInstance(),
                ROOT + File.separator + imgId);
    }

    /**
     * Nested inside the internal per-image directory, next to the other files of that image.
     */
    public static File lottieDir(String imgId) {
        return new File(cacheDirInternal(imgId), "lottie");
    }

    public static File dynamicGifFile(String imgId) {
        return new File(lottieDir(imgId), "dynamic_final.gif");
    }

    /**
     * path: ColorByNum-v11/
     */
    @Deprecated
    public static File legacyRootDir() {
        return StorageUtils.getStorageDir(App.getInstance(),
                ROOT);
    }

    /**
     * path: obb/ColorByNum-v11/
     */
    public static File externalRootDir() {
        return StorageUtils.getObbSubDir(App.getInstance(),
                ROOT);
    }

    public static File resolveImgBeanFile(String imgId) {
        File file = imgBeanFile(imgId);
        if (file.exists()) {
            return file;
        } else {
            File legacy = legacyImgBeanFile(imgId);
            if (legacy.exists()) {
                return legacy;
            }
            return file;
        }
    }

    /**
     * path: ColorByNum-v11/imgid/imgid+imgbean
     */
    public static File imgBeanFile(String imgId) {
        return new File(cacheDirInternal(imgId), imgId + "imgbean");
    }

    /**
     * path: ColorByNum-v11/imgid+imgbean
     */
    @Deprecated
    public static File legacyImgBeanFile(String imgId) {
        return new File(legacyRootDir(), imgId + "imgbean");
    }

    public static File resolveForegFile(String imgId) {
        File foreg = foregFile(imgId);
        if (foreg.exists()) {
            return foreg;
        }
        File legacyForeg = legacyForegFile(imgId);
        if (legacyForeg.exists()) {
            return legacyForeg;
        }
        return foreg;
    }

    /**
     * path: ColorByNum-v11/imgid+foreg
     */
    @Deprecated
    public static File legacyForegFile(String imgId) {
        return new File(ColorCachePaths.legacyRootDir(), imgId + "foreg");
    }

    /**
     * path: ColorByNum-v11/imgid/imgid+foreg
     */
    public static File foregFile(String imgId) {
        return new File(ColorCachePaths.cacheDirInternal(imgId), imgId + "foreg");
    }

    /**
     * The legacy name uses the extension "re" while the current name uses "_region", so both the
     * directory and the filename differ between layouts.
     */
    public static File resolveRegionFile(String imgId) {
        File file = regionFile(imgId);
        if (file.exists()) {
            return file;
        } else {
            File legacyRegionFile = legacyRegionFile(imgId);
            if (legacyRegionFile.exists()) {
                return legacyRegionFile;
            }
            return file;
        }
    }

    /**
     * path: ColorByNum-v11/imgid/imgid_region
     */
    public static File regionFile(String imgId) {
        return suffixedFile(imgId, "region");
    }

    /**
     * path: ColorByNum-v11/imgid+re
     */
    @Deprecated
    public static File legacyRegionFile(String imgId) {
        return legacyFile(imgId, "re");
    }

    public static File resolveColoredFile(String imgId) {
        File file = coloredFile(imgId);
        if (file.exists()) {
            return file;
        } else {
            File legacy = legacyColoredFile(imgId);
            if (legacy.exists()) {
                return legacy;
            }
            return file;
        }
    }

    /**
     * path: ColorByNum-v11/imgid+colored
     */
    @Deprecated
    public static File legacyColoredFile(String imgId) {
        return legacyFile(imgId, "colored");
    }

    /**
     * path: ColorByNum-v11/imgid/imgid_colored
     */
    public static File coloredFile(String imgId) {
        return suffixedFile(imgId, "colored");
    }

    /**
     * Same outcome as the other resolvers, written as a single negated check: the legacy file is
     * returned only when the current one is missing and the legacy one exists.
     */
    public static File resolveInfoFile(String imgId) {
        File info = infoFile(imgId);
        if (!info.exists()) {
            File legacyInfo = legacyInfoFile(imgId);
            if (legacyInfo.exists()) {
                return legacyInfo;
            }
        }
        return info;
    }

    /**
     * Unlike suffixedFile there is no underscore, e.g. ColorByNum-v11/abc/abcinfo.
     */
    public static File infoFile(String imgId) {
        return new File(cacheDirInternal(imgId), imgId + "info");
    }

    /**
     * path: ColorByNum-v11/imgid+info
     */
    @Deprecated
    public static File legacyInfoFile(String imgId) {
        return new File(legacyRootDir(), imgId + "info");
    }

    /**
     * The four recover temp files share one flat directory outside ROOT and are told apart by id
     * prefix plus a fixed tag, e.g. abcReginRecoverTemp.
     */
    public static File reginRecoverTempFile(String imgId) {
        return new File(recoverTempDir(), imgId + "ReginRecoverTemp");
    }

    public static File originRecoverTempFile(String imgId) {
        return new File(recoverTempDir(), imgId + "OriginRecoverTemp");
    }

    public static File colorRecoverTempFile(String imgId) {
        return new File(recoverTempDir(), imgId + "ColorRecoverTemp");
    }

    public static File targetRecoverTempFile(String imgId) {
        return new File(recoverTempDir(), imgId + "TargetRecoverTemp");
    }

    /**
     * Has its own root name, so it is not touched by the per-image or legacy paths under ROOT.
     */
    public static File recoverTempDir() {
        return StorageUtils.getStorageDir(App.getInstance(),
                "ColorByNumRecoverTemp");
    }
}
