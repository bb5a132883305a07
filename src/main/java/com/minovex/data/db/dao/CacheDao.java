package com.minovex.data.db.dao;

import com.minovex.data.db.entities.PicStatusEntity;

import java.util.List;

/**
 * Analytics status of pictures (table pic_status).
 */
public interface CacheDao {

    /**
     * Empty, or one row, for the picture.
     */
    List<PicStatusEntity> queryStatus(String picId);

    /**
     * The rows found for the given ids; ids without a row are left out.
     */
    PicStatusEntity[] queryByIds(String[] picIds);

    void insert(PicStatusEntity entity);

    void insertAll(List<PicStatusEntity> entities);
}
