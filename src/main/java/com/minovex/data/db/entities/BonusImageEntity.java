package com.minovex.data.db.entities;

/**
 * A claimed bonus picture (table bonus_imgs). sort is the claim time in seconds, so newer
 * claims sort first when ordered descending.
 */
public class BonusImageEntity {

    private String imgId;

    private long sort;

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    /**
     * Same as getSort.
     */
    public long getClaimTime() {
        return sort;
    }

    /**
     * Same as setSort.
     */
    public void setClaimTime(long sort) {
        this.sort = sort;
    }
}
