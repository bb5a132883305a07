package com.minovex.restful.bean.banner;

import com.google.gson.annotations.SerializedName;

/**
 * One library banner: a picture (one URL per region) and where tapping it leads, as a pbn:// or
 * external link.
 */
public class BannerResponseItem
{
    @SerializedName("id")
    private String id;
    @SerializedName("link")
    private String link;
    @SerializedName("desc")
    private String desc;
    @SerializedName("defaultPicUrl")
    private String defaultPicUrl;
    @SerializedName("alternatePicUrl")
    private String alternatePicUrl;

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getDesc() {
        return desc;
    }

    public String getDefaultPicUrl() {
        return defaultPicUrl;
    }

    public String getAlternatePicUrl() {
        return alternatePicUrl;
    }
}
