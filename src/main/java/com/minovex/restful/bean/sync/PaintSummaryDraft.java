/*
 * Upload form of the sync summary, filled through setters and serialized by Gson. It mirrors
 * PaintSummary, but holds PaintProgress items in work and ClaimRequest items in bonus.
 */
package com.minovex.restful.bean.sync;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;

public class PaintSummaryDraft
{
    /**
     * installedTimestamp and hint are boxed, so they stay null until set. Under Gson's default,
     * null keys are left out, letting a partly filled draft send only the values that were set.
     */
    @SerializedName("installedTimestamp")
    private Long   installedTimestamp;
    @SerializedName("groupNumber")
    private String groupNumber;
    @SerializedName("hint")
    private Integer hint;
    @SerializedName("work")
    private PaintProgress[] work;

    /**
     * extra is an org.json JSONArray with both a getter and a setter, kept apart from the
     * Gson-named keys, as in PaintSummary.
     */
    @Expose
    private JSONArray extra;

    @SerializedName("bonusIdList")
    private String[] bonusIdList;
    @SerializedName("bonus")
    private ClaimRequest[] bonus;

    public void setInstalledTimestamp(long installedTimestamp) {
        this.installedTimestamp = installedTimestamp;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public void setHint(int hint) {
        this.hint = hint;
    }

    public void setWork(PaintProgress[] work) {
        this.work = work;
    }

    public JSONArray getExtra() {
        return extra;
    }

    public void setExtra(JSONArray extra) {
        this.extra = extra;
    }

    public void setBonusIdList(String[] bonusIdList) {
        this.bonusIdList = bonusIdList;
    }

    public void setBonus(ClaimRequest[] bonus) {
        this.bonus = bonus;
    }
}
