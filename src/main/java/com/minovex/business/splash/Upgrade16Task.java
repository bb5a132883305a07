/*
 * One-time background migration that scans the legacy color cache directory for files whose names
 * end in "executed" and turns each into a MyWorkEntity stored through LocalDataModel. A work is
 * kept only if its block data exists and its ImgEntity loads. isUpgradeDone reads the preference
 * that doUpgrade sets after inserting, so a missing, unreadable or unlistable directory leaves it
 * unset and the migration runs again on a later launch.
 */
package com.minovex.business.splash;

import android.os.AsyncTask;

import com.debug.log.Logger;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.library.base.PrefUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 涂色 16版 做 数据迁移
 * <p>
 * 从cache目录已存在的涂色数据，迁移到 db
 */
public class Upgrade16Task extends AsyncTask<Void, Void, Boolean> {

    @Override
    protected Boolean doInBackground(Void... params) {
        return doUpgrade(params);
    }

    public static boolean isUpgradeDone() {
        return PrefUtils.getBoolean("key_upgrade_16_is_done", false);
    }


    /**
     * 把缓存目录中的涂色文件转成数据库中的我的作品
     */
    protected Boolean doUpgrade(Void... params) {
        Logger.i("UpgradeTask16", "start");
        File root = ColorCachePaths.legacyRootDir();
        if (!root.exists() || !root.canRead()) {
            return false;
        }
        File[] files = root.listFiles();
        if (files == null) {
            return false;
        }

        List<MyWorkEntity> works = new LinkedList<>();
        // 全部作品的路径列表
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith("executed")) {
                // replace removes every occurrence, so "abcexecuted" gives the id "abc".
                final String workId = name.replace("executed", "");

                // block文件
                if (!ColorWorkStore.hasBlocks(workId)) {
                    continue;
                }

                ImgEntity imgEntity = ColorWorkStore.loadImgEntity(workId);
                if (imgEntity == null) {
                    continue;
                }

                // saved work
                MyWorkEntity work = new MyWorkEntity();
                work.setId(workId);
                work.setType(imgEntity.getType());
                // State 2 when an info file exists for the work, else 1.
                work.setState(ColorWorkStore.hasInfoFile(workId) ? 2 : 1);
                // A null size type maps to 1 like "normal"; any other value maps to 2.
                if (imgEntity.getSizeType() == null) {
                    work.setSizeType(1);
                } else {
                    work.setSizeType(imgEntity.getSizeType().equals("normal") ? 1 : 2);
                }
                // The file's modification time in epoch milliseconds becomes the work's update
                // time.
                work.setUpdateTime(file.lastModified());
                work.setExtra(null);

                works.add(work);
            }
        }

        // Inserted in one call even when the list is empty; the done flag is written only after
        // this returns.
        LocalDataModel.INSTANCE.insert(works);
        Logger.i("UpgradeTask16", "done, myworks insert count=" + works.size());
        PrefUtils.putBoolean("key_upgrade_16_is_done", true);
        return true;
    }

}
