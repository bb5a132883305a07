package com.minovex.data.db.entities;

/**
 * Places a picture in a cached list (table img_record): key is the list's query, imgId the
 * picture.
 */
public class ImgRecord {

    private String key;

    private String imgId;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }
}
