/*
 * Pairs a link kind with an optional string value such as a category key, an image id or an
 * external URL; both fields are final and set only by the constructor.
 */
package com.minovex.data.banner;

import com.google.gson.annotations.SerializedName;

public class BannerLink {

    public enum Type {
        Home,
        Category,
        Daily,
        MyWorks,
        ImageDetail,
        ThirdUrl,
        PURCHASE
    }

    @SerializedName("type")
    public final Type type;

    @SerializedName("value")
    public final String value;

    public BannerLink(Type type, String value) {
        this.type = type;
        this.value = value;
    }
}
