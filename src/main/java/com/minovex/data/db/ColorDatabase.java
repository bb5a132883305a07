/*
 * Declares the app's Room database as an abstract RoomDatabase whose abstract accessors each hand
 * out one DAO, so all table access goes through one database object. Callers must pick an accessor
 * by the DAO type it returns, not by its name.
 */
package com.minovex.data.db;

import androidx.room.RoomDatabase;

import com.minovex.data.db.dao.AchieveDao;
import com.minovex.data.db.dao.BonusDao;
import com.minovex.data.db.dao.CacheDao;
import com.minovex.data.db.dao.CategoryDao;
import com.minovex.data.db.dao.DraftDao;
import com.minovex.data.db.dao.FinishedDao;
import com.minovex.data.db.dao.ImageCacheDao;
import com.minovex.data.db.dao.ImgBriefDao;
import com.minovex.data.db.dao.ImgDao;
import com.minovex.data.db.dao.ImgDetailDao;
import com.minovex.data.db.dao.ImgProgressDao;
import com.minovex.data.db.dao.MyWorkDao;
import com.minovex.data.db.dao.RecentDao;
import com.minovex.data.db.dao.StatDao;
import com.minovex.data.db.dao.SyncUpTaskDao;
import com.minovex.data.db.dao.TagDao;

/**
 * 数据库
 */
public abstract class ColorDatabase extends RoomDatabase {

    /**
     * Room supplies the implementations. Several getter names differ from the DAO type they
     * return; for example, getProgressDao returns CategoryDao.
     */
    public abstract ImgDao getImgDao();

    public abstract FinishedDao getFinishedDao();

    /**
     * Returns ImgDetailDao, despite the unlock name.
     */
    public abstract ImgDetailDao getUnlockDao();

    public abstract RecentDao getRecentDao();

    /**
     * 福利图片
     */
    public abstract BonusDao getBonusDao();

    /**
     * 同步任务
     */
    public abstract SyncUpTaskDao getSyncUpTaskDao();

    /**
     * Accessors mix get-prefixed names and bare names such as myWorkDao and cacheDao; both forms
     * are plain DAO getters.
     */
    public abstract MyWorkDao myWorkDao();

    /**
     * Returns ImgBriefDao, not a settings DAO.
     */
    public abstract ImgBriefDao getSettingDao();

    public abstract TagDao getTagDao();

    public abstract CacheDao cacheDao();

    public abstract ImageCacheDao imageCacheDao();

    public abstract CategoryDao getProgressDao();

    public abstract StatDao getStatDao();

    public abstract DraftDao draftDao();

    public abstract AchieveDao achieveDao();

    public abstract ImgProgressDao imgProgressDao();

}
