/*
 * Download form of the user's sync summary: an install timestamp, a group number, a hint value,
 * the worked paints as WorkItem entries, bonus ids, and claimed bonuses as ClaimInfo.
 * PaintSummaryDraft is the upload counterpart with matching keys.
 */
package com.minovex.restful.bean.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;

public class PaintSummary
{
    @SerializedName("installedTimestamp")
    private long installedTimestamp;
    @SerializedName("groupNumber")
    private String groupNumber;
    @SerializedName("hint")
    private int hint;
    @SerializedName("work")
    private WorkItem[] work;

    /**
     * extra is an org.json JSONArray rather than a Gson type. It is the only field here with a
     * setter, so it can be attached after decoding.
     */
    @Expose
    private JSONArray extra;

    @SerializedName("bonusIdList")
    private String[] bonusIdList;
    @SerializedName("bonus")
    private ClaimInfo[] bonus;

    public long getInstalledTimestamp() {
        return installedTimestamp;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public int getHint() {
        return hint;
    }

    public WorkItem[] getWork() {
        return work;
    }

    public JSONArray getExtra() {
        return extra;
    }

    public void setExtra(JSONArray extra) {
        this.extra = extra;
    }

    public String[] getBonusIdList() {
        return bonusIdList;
    }

    public ClaimInfo[] getBonus() {
        return bonus;
    }
}
