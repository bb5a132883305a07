package com.minovex.data.db.dao;

import com.minovex.data.db.entities.AchieveEntity;

/**
 * Achievements whose share reward was claimed (table achieve_record).
 */
public interface AchieveDao {

    boolean exists(String achieveId);

    /**
     * Inserts or replaces the record; returns its row id.
     */
    long insert(AchieveEntity entity);
}
