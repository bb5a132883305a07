/*
 * Read-only Gson model of one pack as listed in PackListResponse: identity and display strings, a
 * start time and duration, an award block and the pack's levels.
 */
package com.minovex.restful.bean.pack;

import com.google.gson.annotations.SerializedName;

public class Pack
{
    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private int type;

    @SerializedName("startTime")
    private long startTime;

    @SerializedName("duration")
    private int duration;

    @SerializedName("banner")
    private String banner;

    @SerializedName("layout")
    private String layout;

    /**
     * type and awardType are plain ints, so keys missing from the reply decode as 0; their meaning
     * is set by the code that reads them.
     */
    @SerializedName("awardType")
    private int awardType;

    @SerializedName("award")
    private PackAward award;

    /**
     * Each entry is a PackLevel, so it carries every ImgEntity field plus its own unlock count;
     * the array is null when the key is absent.
     */
    @SerializedName("levelList")
    private PackLevel[] levelList;


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }

    public String getBanner() {
        return banner;
    }

    public String getLayout() {
        return layout;
    }

    public int getAwardType() {
        return awardType;
    }

    public PackAward getAward() {
        return award;
    }

    public PackLevel[] getLevelList() {
        return levelList;
    }
}
