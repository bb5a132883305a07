package com.minovex.data.db.entities;

/**
 * The last open action recorded for a picture (table img_classify): how the user came to open it.
 * type 1 bonus, 2 tertiary category, 3 other category, 4 banner, 5 daily, 6 jigsaw pack
 * (4, 0 and 5 are not stored). data holds the category id for types 2 and 3 and the pack id for
 * type 6.
 */
public class ActionEntity {

    private String imgId;

    private int type;

    private long time;

    private String data;

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Stores the category id in data.
     */
    public void setCategoryId(String categoryId) {
        this.data = categoryId;
    }

    /**
     * Stores the pack id in data.
     */
    public void setPackId(String packId) {
        this.data = packId;
    }
}
