package com.minovex.data.db.dao;

/**
 * Per-picture data kept beside a work (table img_progress), removed when the work is deleted.
 */
public interface TagDao {

    /**
     * Returns the number of rows removed.
     */
    int deleteById(String imgId);
}
