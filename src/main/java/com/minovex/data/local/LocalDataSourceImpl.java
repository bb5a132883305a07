/*
 * Serves images bundled under the locald asset folder. contains checks an id against the list in
 * locald/data, which is loaded once and kept in memory. load copies the region, origin and
 * optional colored assets into cache files, builds or reloads the image metadata, and returns an
 * ImageInfo. Both calls are gated by isEnabled; when it is off, only guide ids pass.
 */
package com.minovex.data.local;

import android.content.Context;
import android.content.res.AssetManager;

import com.minovex.App;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.business.color.draw.guide.GuideManager;
import com.minovex.color.fill.FillConfig;
import com.minovex.common.util.AssetLines;
import com.minovex.common.util.CloseUtils;
import com.minovex.data.model.ImageInfo;
import com.minovex.data.decoder.ImgEntityDecoder;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.library.base.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地数据源
 */
public class LocalDataSourceImpl implements LocalDataSource {


    /**
     * Created lazily on the first getInstance call and then kept in this static field.
     */
    private static LocalDataSourceImpl instance;

    /**
     * null until the preference is first read or setEnabled is called; the boxed type is what
     * marks that unread state.
     */
    private Boolean enabled;

    /**
     * null until loadIds runs; after that it is never reloaded.
     */
    private Set<String> localIds;

    private LocalDataSourceImpl() {
    }

    public static LocalDataSource getInstance() {
        if (instance == null) {
            instance = new LocalDataSourceImpl();
        }

        return instance;
    }

    @Override
    public void init(Context context) {
        loadIds();
    }

    /**
     * 本地数据优先使能
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Updates both the in-memory value and the stored preference, so a later isEnabled returns
        // it without reading preferences again.
        this.enabled = enabled;
        PrefUtils.putBoolean("local_data_enable", enabled);
    }

    public boolean isEnabled() {
        // While GuideManager is not disabled, the result is true regardless of the stored
        // preference.
        if (!GuideManager.getInstance().isDisabled()) {
            return true;
        }
        if (enabled != null) {
            return enabled;
        }

        // Defaults to true when no preference has been stored.
        enabled = PrefUtils.getBoolean("local_data_enable", true);
        return enabled;
    }

    /**
     * 是否包含
     */
    @Override
    public boolean contains(String id) {
        if (!isAvailable(id)) {
            return false;
        }
        // Loads the id list on demand in case init was not called first.
        loadIds();
        if (localIds == null) {
            return false;
        }
        return localIds.contains(id);
    }

    /**
     * 加载数据
     */
    @Override
    public ImageInfo load(String id) {
        if (!isAvailable(id)) {
            return null;
        }
        return loadImg(id, new ImgAssetPaths("locald/" + id));
    }

    private boolean isAvailable(String id) {
        if (!isEnabled()) {
            // When disabled, only ids that GuideManager reports as guide ids stay available.
            return GuideManager.isGuideId(id);
        }
        return true;
    }

    private ImageInfo loadImg(String id, ImgAssetPaths paths) {
        // 1.资源文件
        File regionFile = ColorCachePaths.resolveRegionFile(id);
        File originFile = ColorCachePaths.resolveOriginFile(id);
        // 2.图片元数据
        File imgBeanFile = ColorCachePaths.resolveImgBeanFile(id);
        // 3.涂色文件
        File coloredFile = ColorCachePaths.resolveColoredFile(id);

        try {
            AssetManager assets = App.getInstance().getAssets();
            // Each copy is skipped when the target file already exists, so repeated loads reuse
            // the cache files.
            if (!regionFile.exists()) {
                CloseUtils.copy(assets.open(paths.regionPath()), new FileOutputStream(regionFile));
            }
            if (!originFile.exists()) {
                // Which asset becomes the origin file depends on FillConfig.isPdfMode at the time of
                // the first copy. An existing file is kept as is.
                CloseUtils.copy(assets.open(FillConfig.isPdfMode() ? paths.pdfPath() : paths.pngPath()), new FileOutputStream(originFile));
            }

            List<String> infoLines = new ArrayList<>();
            AssetLines.readLines(App.getInstance(), paths.infoPath(), infoLines);
            // 获取分类
            if (infoLines.size() == 0) {
                throw new RuntimeException("info data ERR!");
            }
            String categories = infoLines.get(0);
            boolean wallpaper = false;
            if (infoLines.size() > 1) {
                String propLine = infoLines.get(1);
                // The second info line is expected in the form sizetype=N, and sizetype=2 sets
                // wallpaper. A non-numeric value throws NumberFormatException, which the catch
                // below turns into cleanup and a null result.
                wallpaper = Integer.parseInt(propLine.substring("sizetype=".length()).trim()) == 2;
            }
            // The first line holds comma-separated category ids followed by a colour flag:
            // "a,b,true" gives categories [a, b] and isColor true. Boolean.valueOf is true only
            // for "true", ignoring case.
            String[] cats = categories.split(",");
            String[] list = new String[cats.length - 1];
            System.arraycopy(cats, 0, list, 0, list.length);
            boolean isColor = Boolean.valueOf(cats[cats.length - 1]);

            // 预存涂色作品
            if (isColor) {
                if (!coloredFile.exists()) {
                    CloseUtils.copy(assets.open(paths.coloredPath()), new FileOutputStream(coloredFile));
                }
            }

            ImageInfo copyInfo;
            ImgEntity entity;

            // 存储元数据
            if (!imgBeanFile.exists()) {
                String planContent = CloseUtils.readString(assets.open(paths.planPath()), "utf-8").trim();
                String centerContent = CloseUtils.readString(assets.open(paths.centerPath()), "utf-8").trim();
                entity = new ImgEntity();
                entity.setId(id);
                entity.setPlans(new String[]{planContent});
                entity.setCenter(centerContent);
                entity.setSizeType(wallpaper ? "wallpaper" : "normal");
                entity.setType(isColor ? "colored" : "normal");
                ColorWorkStore.saveImgBean(entity);
                copyInfo = ImgEntityDecoder.decodeEntity(entity);
            } else {
                // An existing metadata file is reused as it is, so plan, center and type are not
                // read from the assets again.
                entity = ColorWorkStore.loadImgEntity(id);
                assert entity != null;
                copyInfo = ImgEntityDecoder.decodeEntity(entity);
            }

            ImageInfo imageInfo = new ImageInfo(copyInfo);
            imageInfo.setProgress(copyInfo.getProgress());
            imageInfo.setCategoryIds(list);
            // Colour type is 2 for coloured works and 1 otherwise; size type is 2 for wallpaper
            // and 1 otherwise.
            imageInfo.setColorType(isColor ?
                    2 : 1);
            imageInfo.setSizeType(wallpaper ?
                    2 : 1);
            return imageInfo;

        } catch (Exception e) {
            e.printStackTrace();
            // 清除异常部分
            regionFile.delete();
            imgBeanFile.delete();
            originFile.delete();
            coloredFile.delete();
            return null;
        }

    }

    /**
     * synchronized so that concurrent callers wait until the set is filled; each line of
     * locald/data becomes one id.
     */
    private synchronized void loadIds() {
        if (localIds != null) {
            return;
        }

        localIds = new HashSet<>();
        AssetLines.readLines(App.getInstance(), "locald/data", localIds);
    }

}
