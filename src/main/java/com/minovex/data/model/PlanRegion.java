/*
 * Gson model of one color region: the area ids that are filled with one color.
 */
package com.minovex.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;

public class PlanRegion {

    @SerializedName("areas")
    public HashSet<Integer> areas;

    @SerializedName("color")
    public String color;
}
