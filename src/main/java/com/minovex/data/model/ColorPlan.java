/*
 * Gson model of a picture's coloring plan: an id, its color regions, and a map from area id to
 * that area's center and pixel count, as CenterParser builds it. ImageInfo extends it.
 */
package com.minovex.data.model;

import com.google.gson.annotations.SerializedName;
import com.minovex.color.fill.data.core.Area;

import java.util.HashMap;

public class ColorPlan {

    @SerializedName("id")
    private String id;

    @SerializedName("plan")
    private PlanRegion[] plan;

    @SerializedName("center")
    private HashMap<Integer, Area> center;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PlanRegion[] getPlan() {
        return plan;
    }

    public void setPlan(PlanRegion[] plan) {
        this.plan = plan;
    }

    public HashMap<Integer, Area> getCenter() {
        return center;
    }

    public void setCenter(HashMap<Integer, Area> center) {
        this.center = center;
    }
}
