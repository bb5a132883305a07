package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;
import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

/**
 * The bonus pictures behind one claim link, with the name of the set they belong to.
 */
public class BonusResponse extends BaseResponse2<BonusResponse.ContentBody>
{
    public static class ContentBody
    {
        @SerializedName("categoryName")
        private String          categoryName;
        @SerializedName("images")
        private List<ImgEntity> images;

        public String getCategoryName() {
            return categoryName;
        }

        /**
         * Null when the key is absent.
         */
        public List<ImgEntity> getImages() {
            return images;
        }
    }
}
