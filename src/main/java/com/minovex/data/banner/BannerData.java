/*
 * Holds a banner list with the language tag it was fetched for; Gson maps the fields to the JSON
 * keys "lan" and "data".
 */
package com.minovex.data.banner;

import com.google.gson.annotations.SerializedName;

public class BannerData {

    @SerializedName("lan")
    private String lan;
    @SerializedName("data")
    private BannerItem[] data;

    public void setData(BannerItem[] data) {
        this.data = data;
    }

    public BannerItem[] getData() {
        return data;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public String getLan() {
        return lan;
    }

    /**
     * A null array and a zero-length array both count as empty.
     */
    public boolean isEmpty() {
        return data == null || data.length == 0;
    }
}
