/*
 * Gson bean for the daily bonus answer, whose payload wraps one picture under the "image" key.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;
import com.minovex.data.db.entities.ImgEntity;

/**
 * The daily bonus picture.
 */
public class RemoteBonusResponse extends BaseResponse2<RemoteBonusResponse.BonusImage>
{
    /**
     * Success with a picture in the payload.
     */
    public boolean isValid() {
        // The && order stops before getImage() is called when getData() is null.
        return isSuccess() && getData() != null && getData().getImage() != null;
    }

    public static class BonusImage
    {
        @SerializedName("image")
        private ImgEntity image;

        public ImgEntity getImage() {
            return image;
        }
    }
}
