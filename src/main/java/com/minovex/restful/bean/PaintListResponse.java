package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;
import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

/**
 * Typed with PaintList so Gson decodes data as one (a raw base type would leave it a map).
 */
public class PaintListResponse extends BaseResponse2<PaintListResponse.PaintList>
{
    @Override
    public PaintList getData() {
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

        public List<ImgEntity> getEntities() {
            return paintList;
        }

        public List<ImgEntity> getTestPaints() {
            return testPaintList;
        }
    }
}
