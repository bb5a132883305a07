package com.minovex.data.db.dao;

import com.minovex.data.db.entities.ImgProgressEntity;

import java.util.List;

/**
 * Saved fill progress of pictures (table img_progress).
 */
public interface ImgProgressDao {

    /**
     * Empty, or one row, for the picture.
     */
    List<ImgProgressEntity> getByImgId(String imgId);
}
