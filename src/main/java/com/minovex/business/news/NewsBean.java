/*
 * Plain data holder that Gson fills from JSON, each private field taking the key named in its
 * SerializedName annotation; only getters are exposed.
 */
package com.minovex.business.news;

import com.google.gson.annotations.SerializedName;

/**
 * One news card: title, text, picture and the button that opens link (fallbackLink when the link
 * cannot be opened).
 */
public class NewsBean {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("buttonText")
    private String buttonText;
    @SerializedName("imageUrl")
    private String imageUrl;
    /**
     * A key missing from the JSON leaves its field null, so getLink and the other getters may
     * return null.
     */
    @SerializedName("link")
    private String link;
    @SerializedName("fallbackLink")
    private String fallbackLink;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getFallbackLink() {
        return fallbackLink;
    }
}
