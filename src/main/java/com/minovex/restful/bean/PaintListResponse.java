package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;
import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

/**
 * Extends the raw base type, so data is untyped and cast on read.
 */
public class PaintListResponse extends BaseResponse2
{
    @Override
    public Object getData() {
        return getPaintList();
    }

    /**
     * Throws ClassCastException if the stored payload is not a PaintList.
     */
    public PaintList getPaintList() {
        return (PaintList) super.getData();
    }

    public static class PaintList
    {

        @SerializedName("paintList")
        private List<ImgEntity> paintList;
        @SerializedName("testPaintList")
        private List<ImgEntity> testPaintList;

        public List<ImgEntity> getPaintList() {
            return paintList;
        }

        public List<ImgEntity> getTestPaintList() {
            return testPaintList;
        }
    }
}
