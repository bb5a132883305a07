/*
 * Reads and writes the cached data of a coloring work through paths from ColorCachePaths: executed
 * task lists and image entities as JSON, the finish record, thumbnails rendered from the fill
 * view, and deletion of these files. saveWorkProgress is the main write path. Depending on the
 * view's edit state it renders a thumbnail, stores the executed tasks and rewrites or removes the
 * finish record, then inserts a MyWorkEntity into LocalDataModel and broadcasts the change.
 * listRecentWorks scans the legacy root for executed files and orders the works it finds by
 * modification time. Read and write failures are printed and swallowed, so loaders return null
 * instead of throwing.
 */
package com.minovex.business.color.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;

import androidx.core.util.Pair;

import com.google.gson.reflect.TypeToken;
import com.minovex.App;
import com.minovex.business.color.cache.record.ColorFinishRecord;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.FillGridCalc;
import com.minovex.color.fill.data.core.task.ColorTask;
import com.minovex.common.util.BitmapUtil;
import com.minovex.common.util.CloseUtils;
import com.minovex.common.util.LostColorStepStore;
import com.minovex.data.LocalDataModel;
import com.minovex.data.backup.WorkBackup;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.observer.ImgChangeBroadcaster;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.GsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * a central storage place for Color Fill work cache operations.
 * 1. @ColorCachePaths.java is only responsible for presenting file paths. And doesn't have functions to operate file content.
 * 2. @ColorWorkStore.java is responsible for operating cache files of Color Fill works.
 */
public class ColorWorkStore {

    /**
     * Filled lazily with Runtime.maxMemory on the first bitmapSizeFor call that reaches the memory
     * check; 0 means it has not been read yet.
     */
    private static long cachedMaxMemory = 0L;

    /**
     * Returns null both when no executed file is found and when reading or parsing fails, so
     * callers cannot tell these apart; an empty JSON array gives an empty list.
     */
    public static List<ColorTask> loadBlocks(String imgId) {
        File file = ColorCachePaths.resolveExecutedFile(imgId);
        if (!file.exists()) {
            return null;
        } else {
            List<ColorTask> list = null;
            try {
                String content = CloseUtils.readString(new FileInputStream(file), "UTF-8");
                list = GsonUtil.fromJson(content, new TypeToken<List<ColorTask>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * Always writes to the per-image executed file, never to the legacy or backup path, so
     * resolveExecutedFile picks this copy afterwards. The old file is deleted before writing, so
     * if the write throws, the previous content is gone.
     */
    public static void saveBlocks(String imgId, List<ColorTask> colorTasks) {
        String content = GsonUtil.toJson(colorTasks);
        try {
            File file = ColorCachePaths.executedFile(imgId);
            file.delete();
            CloseUtils.writeString(content, new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Falls back to the legacy flat imgbean both when the current one is missing and when it
     * cannot be parsed, because loadImgBean returns null in both cases.
     */
    public static ImgEntity loadImgEntity(String imgId) {
        ImgEntity entity = loadImgBean(imgId);
        if (entity == null) {
            //try to load from legacy cache place
            return loadLegacyImgBean(imgId);
        } else {
            return entity;
        }
    }

    public static ImgEntity loadImgBean(String imgId) {

        File file = ColorCachePaths.imgBeanFile(imgId);
        if (!file.exists()) {
            return null;
        }

        try {
            String content = CloseUtils.readString(new FileInputStream(file), "UTF-8");
            return GsonUtil.fromJson(content, ImgEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ImgEntity loadLegacyImgBean(String imgId) {
        File file = ColorCachePaths.legacyImgBeanFile(imgId);
        if (!file.exists()) {
            return null;
        }
        try {
            String content = CloseUtils.readString(new FileInputStream(file), "UTF-8");
            return GsonUtil.fromJson(content, ImgEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The path comes from entity.getId(), so the entity must carry its id; only the per-image file
     * is replaced and any legacy copy stays in place.
     */
    public static void saveImgBean(ImgEntity entity) {
        File file = ColorCachePaths.imgBeanFile(entity.getId());
        if (file.exists()) {
            file.delete();
        }
        String content = GsonUtil.toJson(entity);
        try {
            CloseUtils.writeString(content, new FileOutputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when either the current or the legacy info file exists, because resolveInfoFile returns
     * the legacy file only when it exists.
     */
    public static boolean hasInfoFile(String imgId) {
        return ColorCachePaths.resolveInfoFile(imgId).exists();
    }

    /**
     * Also counts the backup executed file while abTestSwitch is on, unlike
     * ColorCachePaths.hasExecuted.
     */
    public static boolean hasBlocks(String imgId) {
        File file = ColorCachePaths.resolveExecutedFile(imgId);
        return file.exists();
    }

    /**
     * Removes progress files (thumbnails, executed tasks and finish records) in both layouts, plus
     * the two backup copies, then the repository's local image and the stored lost step. It keeps
     * the image bean, region, origin and colored files that deleteWorkData removes in addition.
     */
    public static void deleteAllCaches(String imgId) {
        //delete thumb file
        File thumbFileBackup = WorkBackup.getInstance().getExecutedFile(imgId);
        File previewFileBackup = WorkBackup.getInstance().getPreviewFile(imgId);
        File thumbFile = ColorCachePaths.thumbFile(imgId);
        File oldThumbFile = ColorCachePaths.legacyThumbFile(imgId);
        //delete executed file
        File executedFile = ColorCachePaths.executedFile(imgId);
        File oldExecutedFile = ColorCachePaths.legacyExecutedFile(imgId);
        //delete info file
        File infoFile = ColorCachePaths.infoFile(imgId);
        File legacyInfoFile = ColorCachePaths.legacyInfoFile(imgId);

        deleteQuietly(thumbFile);
        deleteQuietly(oldThumbFile);
        deleteQuietly(executedFile);
        deleteQuietly(oldExecutedFile);
        deleteQuietly(infoFile);
        deleteQuietly(legacyInfoFile);
        deleteQuietly(thumbFileBackup);
        deleteQuietly(previewFileBackup);

        //delete local img cache
        ColorImageRepo.getInstance().deleteLocalImg(imgId);
        LostColorStepStore.getInstance().removeStep(imgId);
    }

    /**
     * Runs deleteAllCaches first, then deletes the image entity and the source bitmaps and region
     * data in both layouts.
     */
    public static void deleteWorkData(String id) {
        deleteAllCaches(id);

        //delete ImgEntity
        File imgEntityFile = ColorCachePaths.imgBeanFile(id);
        if (imgEntityFile.exists()) {
            imgEntityFile.delete();
        }
        File oldImgBeanFile = ColorCachePaths.legacyImgBeanFile(id);

        File regionFile = ColorCachePaths.regionFile(id);
        File legacyRegionFile = ColorCachePaths.legacyRegionFile(id);

        // originFile and legacyOriginFile depend on FillConfig.isPdfMode at call time, so only the
        // variant for the current mode is deleted.
        File originFile = ColorCachePaths.originFile(id);
        File legacyOriginFile = ColorCachePaths.legacyOriginFile(id);

        File coloredFile = ColorCachePaths.coloredFile(id);
        File legacyColoredFile = ColorCachePaths.legacyColoredFile(id);

        deleteQuietly(imgEntityFile);
        deleteQuietly(oldImgBeanFile);
        deleteQuietly(regionFile);
        deleteQuietly(legacyRegionFile);
        deleteQuietly(originFile);
        deleteQuietly(legacyOriginFile);
        deleteQuietly(coloredFile);
        deleteQuietly(legacyColoredFile);
    }

    /**
     * Skips null and missing files and ignores the result of delete.
     */
    private static void deleteQuietly(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Line style or part color style bitmap size calc
     *
     * @return size. size[0] is width, size[1] is height
     */
    public static int[] bitmapSizeFor(int type, int gridType) {
        // Grid type 2 takes its size from FillGridCalc and skips the memory check.
        if (gridType == 2) {
            return FillGridCalc.gridSize(1, gridType);
        }
        // API 22 and below always get 512x512; otherwise the heap limit decides, e.g. 134217728
        // bytes (128 MB) gives 512 and 256 MB gives 1024.
        if (Build.VERSION.SDK_INT <= 22) {
            return new int[]{512, 512};
        } else {
            if (cachedMaxMemory == 0) {
                cachedMaxMemory = Runtime.getRuntime().maxMemory();
            }
            if (cachedMaxMemory <= 128 * 1024 * 1024) {
                return new int[]{512, 512};
            } else {
                return new int[]{1024, 1024};
            }
        }
    }

    /**
     * Returns the view's edit state, or 3 when no line-art bitmap could be built for the
     * thumbnail; edit states other than 1 and 2 write nothing and are returned unchanged.
     */
    public static int saveWorkProgress(final String imgId,
                                       int type,
                                       int gridType,
                                       FillColorImageView colorImageView,
                                       int[] regionColorTotal,
                                       boolean ignoreThumb,
                                       float progress,
                                       String source) {
        boolean fileSizeModel2 = type == 2;

        int editType = colorImageView.getEditState();
        int[] size = bitmapSizeFor(type, gridType);
        int originStyle;
        switch (editType) {
            // Edit state 1 paints a white canvas and draws the line art on it, taken either from
            // the scaled display bitmap (origin style 1) or from the decoded foreground file
            // (origin style 2).
            case 1:
                //only generate a thumb bitmap
                Bitmap expectBitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                Bitmap bitmap = null;
                originStyle = colorImageView.getOriginStyle();
                if (originStyle == 1) {
                    bitmap = BitmapUtil.scaleBitmap(colorImageView.getDisplayBitmap(), expectBitmap.getWidth(), expectBitmap.getHeight(), true);
                } else if (originStyle == 2) {
                    bitmap = BitmapFactory.decodeFile(ColorCachePaths.resolveForegFile(imgId).getAbsolutePath());
                    // Only the width is compared, so a decoded bitmap with the right width but a
                    // different height is drawn unscaled.
                    if (bitmap != null && bitmap.getWidth() != size[0]) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
                    }
                }
                // Origin styles other than 1 and 2 also leave the bitmap null and end here.
                if (bitmap == null) {
                    return 3;
                }

                Canvas canvas = new Canvas(expectBitmap);
                // The white fill gives the thumbnail an opaque background under any transparent
                // areas of the line art.
                expectBitmap.eraseColor(Color.WHITE);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(bitmap, 0, 0, paint);
                CloseUtils.saveBitmap(expectBitmap, ColorCachePaths.thumbFile(imgId));
                WorkBackup.getInstance().hasPreviewFiles(imgId);

                break;
            // Edit state 2 saves full progress: a thumbnail unless ignoreThumb is set, the
            // executed tasks, the finish record, then the database row and the broadcast.
            case 2:
                Bitmap temp;
                if (!ignoreThumb) {
                    Bitmap display = null;
                    originStyle = colorImageView.getOriginStyle();
                    if (originStyle == 2) {
                        display = BitmapFactory.decodeFile(ColorCachePaths.resolveForegFile(imgId).getAbsolutePath());
                        if (display != null && display.getWidth() != size[0]) {
                            display = Bitmap.createScaledBitmap(display, size[0], size[1], true);
                        }
                    } else if (originStyle == 1) {
                        display = BitmapUtil.scaleBitmap(colorImageView.getDisplayBitmap(), size[0], size[1], true);
                    }
                    if (display == null) {
                        return 3;
                    }
                    // The edited (filled) bitmap is scaled first and the line art is drawn over
                    // it, so outlines stay on top of the colors in the thumbnail.
                    temp = BitmapUtil.scaleBitmap(colorImageView.getEditedBitmap(), size[0], size[1], true);
                    Canvas canvas2 = new Canvas(temp);
                    Paint imgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    imgPaint.setFilterBitmap(true);
                    imgPaint.setAntiAlias(true);
                    imgPaint.setDither(true);
                    canvas2.drawBitmap(display, 0, 0, imgPaint);
                    CloseUtils.saveBitmap(temp, ColorCachePaths.thumbFile(imgId));
                    WorkBackup.getInstance().hasPreviewFiles(imgId);
                }

                // A null or empty task list leaves the existing executed file untouched.
                if (colorImageView.getExecutedTask() != null && colorImageView.getExecutedTask().size() > 0) {
                    String json = GsonUtil.toJson(colorImageView.getExecutedTask());
                    try {
                        File seqFile = ColorCachePaths.executedFile(imgId);
                        seqFile.delete();
                        CloseUtils.writeString(json, new FileOutputStream(seqFile));
                        WorkBackup.getInstance().hasSourceFiles(imgId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Both info files are removed on every save, so a finish record exists afterwards
                // only if this save finds every block filled.
                File infoFile = ColorCachePaths.infoFile(imgId);
                File oldInfoFile = ColorCachePaths.legacyInfoFile(imgId);

                if (infoFile.exists()) {
                    infoFile.delete();
                }
                if (oldInfoFile.exists()) {
                    oldInfoFile.delete();
                }

                int[] totalTasks = colorImageView.getFillCompleteBlocks();
                // The work counts as complete when the number of filled blocks equals the view's
                // block count, e.g. 120 of 120; the same flag sets entity state 2 rather than 1.
                boolean flag = totalTasks.length == colorImageView.getBlockCount();
                if (flag) {
                    ColorFinishRecord record = new ColorFinishRecord();
                    record.finishTime = System.currentTimeMillis();
                    record.blockCount = colorImageView.getBlockCount();
                    record.imgId = imgId;
                    String infoJson = GsonUtil.toJson(record);
                    try {
                        File file = ColorCachePaths.infoFile(imgId);
                        file.delete();
                        CloseUtils.writeString(infoJson, new FileOutputStream(file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                MyWorkEntity entity = new MyWorkEntity();
                // Progress is multiplied by 10 and truncated, e.g. 45.67 becomes 456.
                entity.setProgress((int) (progress * 10));
                entity.setColorTotal(regionColorTotal);
                entity.setState(flag ? 2 : 1);
                entity.setExtra((String) null);
                entity.setUpdateTime(System.currentTimeMillis());
                entity.setSizeType(fileSizeModel2 ? 2 : 1);
                entity.setId(imgId);
                entity.setSource(source);
                entity.setGridType(gridType);
                LocalDataModel.INSTANCE.insert(entity);

                ImgChangeBroadcaster.sendWorkChange(App.getInstance(), imgId, entity);

                // With ignoreThumb the lost step record is reset rather than removed.
                if (ignoreThumb) {
                    LostColorStepStore.getInstance().resetStep(imgId);
                } else {
                    LostColorStepStore.getInstance().removeStep(imgId);
                }
                break;
        }

        return editType;
    }

    /**
     * Only flat legacy-root entries whose names end in "executed" are considered. Every occurrence
     * of "executed" is stripped to get the id, e.g. "abcexecuted" gives "abc", and hasBlocks
     * confirms it. With rule -1 all works go to one list; otherwise works that have an info file
     * go to the second list. Rule 0 appends them after the rest, rule 1 puts them first, and any
     * other rule leaves them out.
     */
    public static List<Pair<String, Long>> listRecentWorks(int priorityRule) {
        File rootDir = ColorCachePaths.legacyRootDir();
        if (!rootDir.exists() || !rootDir.canRead()) {
            return new LinkedList<>();
        }
        File[] files = rootDir.listFiles();
        if (files == null) {
            return new LinkedList<>();
        }
        List<Pair<String, Long>> list = new LinkedList<>();
        List<Pair<String, Long>> list2 = new LinkedList<>();
        for (File file : files) {

            String name = file.getName();
            if (name.endsWith("executed")) {
                String key = name.replace("executed", "");
                boolean flag = hasBlocks(key);
                if (flag) {
                    if (priorityRule != -1 && hasInfoFile(key)) {
                        list2.add(new Pair<>(key, file.lastModified()));
                    } else {
                        list.add(new Pair<>(key, file.lastModified()));
                    }
                }
            }
        }
        // Sorts by descending lastModified, so the newest works come first.
        Collections.sort(list, (o1, o2) -> {
            assert o2.second != null;
            return o2.second.compareTo(o1.second);
        });
        Collections.sort(list2, (o1, o2) -> {
            assert o2.second != null;
            return o2.second.compareTo(o1.second);
        });

        if (priorityRule == 0) {
            list.addAll(list2);
        } else if (priorityRule == 1) {
            list.addAll(0, list2);
        }

        return list;
    }

    /**
     * Same save with ignoreThumb set to false, so the thumbnail is redrawn and the lost step is
     * removed.
     */
    public static void saveWorkProgress(String imgId, int type,
                                        int gridType,
                                        FillColorImageView colorImageView,
                                        int[] regionColorTotal,
                                        float progress, String source) {
        saveWorkProgress(imgId, type, gridType, colorImageView, regionColorTotal, false, progress, source);
    }

}
