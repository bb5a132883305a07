/*
 * Envelope whose data carries a single url string, read from the url key of the payload.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

public class UploadUrlResponse extends BaseResponse2<UploadUrlResponse.UploadUrlData>
{
    public static class UploadUrlData
    {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
