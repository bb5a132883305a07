package com.minovex.data.db.entities;

/**
 * Saved fill progress of a picture (table img_progress): a JSON int array.
 */
public class ImgProgressEntity {

    private String imgId;

    private String progressJson;

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getProgressJson() {
        return progressJson;
    }

    public void setProgressJson(String progressJson) {
        this.progressJson = progressJson;
    }
}
