package com.minovex.data.db.dao;

import com.minovex.data.db.entities.ActionEntity;

/**
 * The last open action of each picture (table img_classify).
 */
public interface RecentDao {

    /**
     * Null when nothing was recorded for the picture.
     */
    ActionEntity queryActionById(String imgId);

    /**
     * Inserts or replaces the picture's action; returns the row id.
     */
    long insertAction(ActionEntity entity);
}
