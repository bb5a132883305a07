package com.minovex.data.db.dao;

import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

/**
 * Pictures (table color_imgs).
 */
public interface ImgDao {

    /**
     * Inserts or replaces every picture; returns the row ids.
     */
    long[] insertAll(List<ImgEntity> imgs);

    int deleteById(String id);

    /**
     * Null when no picture has this id.
     */
    ImgEntity getById(String id);
}
