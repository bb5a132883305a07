/*
 * Upload form of one claim, placed in PaintSummaryDraft.bonus. It sends the paint id and claim
 * time, while ClaimInfo returns a full paint object in place of the id.
 */
package com.minovex.restful.bean.sync;

import com.google.gson.annotations.SerializedName;

public class ClaimRequest
{
    @SerializedName("paintId")
    private String paintId;
    @SerializedName("claimTime")
    private long claimTime;

    public void setClaimTime(long claimTime) {
        this.claimTime = claimTime;
    }

    public void setPaintId(String paintId) {
        this.paintId = paintId;
    }
}
