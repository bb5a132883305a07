package com.minovex.data.db.entities;

/**
 * An achievement whose share reward was claimed (table achieve_record).
 */
public class AchieveEntity {

    public String achieveId;
}
