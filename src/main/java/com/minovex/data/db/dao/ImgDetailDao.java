package com.minovex.data.db.dao;

import com.minovex.data.db.entities.ColoringRecord;

import java.util.List;

/**
 * Unlock records of pictures (table unlock_record).
 */
public interface ImgDetailDao {

    /**
     * Null when the picture was never unlocked.
     */
    ColoringRecord queryById(String imgId);

    List<ColoringRecord> queryByIds(String[] imgIds);

    /**
     * Inserts or replaces the record; returns its row id.
     */
    long insert(ColoringRecord record);
}
