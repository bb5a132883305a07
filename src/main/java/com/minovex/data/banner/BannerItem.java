/*
 * Gson-mapped record for one banner: its id, the picture URL, a description, the path of a
 * downloaded local copy of the picture, the resolved link target and an optional extra string.
 * BannerLoader fills every field when it builds an item from a server response.
 */
package com.minovex.data.banner;

import com.google.gson.annotations.SerializedName;

public class BannerItem {

    @SerializedName("id")
    private String id;
    @SerializedName("picUrl")
    private String picUrl;

    @SerializedName("desc")
    private String desc;

    @SerializedName("picFile") // path of the local copy
    private String picFile;

    @SerializedName("bannerLink")
    private BannerLink bannerLink;

    /**
     * BannerLoader sets this to the Gson JSON of the image detail only when the link type is
     * ImageDetail, and leaves it null otherwise.
     */
    @SerializedName("extra")
    private String extra;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPicFile() {
        return picFile;
    }

    public void setPicFile(String picFile) {
        this.picFile = picFile;
    }

    public BannerLink getBannerLink() {
        return bannerLink;
    }

    public void setBannerLink(BannerLink bannerLink) {
        this.bannerLink = bannerLink;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
