/*
 * Gson model of one picture: the ColorPlan data plus image addresses, color and size types,
 * category ids, a progress array and quotes.
 */
package com.minovex.data.model;

import com.google.gson.annotations.SerializedName;

public class ImageInfo extends ColorPlan {

    @SerializedName("origin")
    private String origin;

    @SerializedName("pdf")
    private String pdf;

    @SerializedName("region")
    private String region;

    @SerializedName("colored")
    private String colored;

    @SerializedName("colorType")
    private int colorType;

    /**
     * ImageFilter.containsDefaultCategory reads this; it stays null when the JSON has no
     * categoryIds.
     */
    @SerializedName("categoryIds")
    private String[] categoryIds;

    @SerializedName("progress")
    private int[] progress;

    @SerializedName("sizeType")
    private int sizeType;

    @SerializedName("quotes")
    private String quotes;

    public ImageInfo() {
        super();
    }

    /**
     * Shares colorPlan's plan array and center map instead of copying them, so a change made
     * through either object shows in both; this class's own fields keep their default values.
     */
    public ImageInfo(ColorPlan colorPlan) {
        this.setId(colorPlan.getId());
        this.setPlan(colorPlan.getPlan());
        this.setCenter(colorPlan.getCenter());
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setColored(String colored) {
        this.colored = colored;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public int getColorType() {
        return colorType;
    }

    public String[] getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(String[] categoryIds) {
        this.categoryIds = categoryIds;
    }

    public int[] getProgress() {
        return progress;
    }

    public void setProgress(int[] progress) {
        this.progress = progress;
    }

    public int getSizeType() {
        return sizeType;
    }

    public void setSizeType(int sizeType) {
        this.sizeType = sizeType;
    }

    public String getQuotes() {
        return quotes;
    }

    public void setQuotes(String quotes) {
        this.quotes = quotes;
    }
}
