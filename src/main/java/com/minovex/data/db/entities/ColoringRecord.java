package com.minovex.data.db.entities;

/**
 * Unlock record of a picture (table unlock_record): a row means the picture was unlocked at
 * updateTime (ms).
 */
public class ColoringRecord {

    private String imgId;

    private long updateTime;

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Same as setUpdateTime.
     */
    public void setTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
