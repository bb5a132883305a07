package com.minovex.data.db.entities;

/**
 * Where a picture was opened from, kept for later analytics (table analyze_record). claimId
 * identifies a deep-link claim; type is the source kind.
 */
public class AnalyzeRecord {

    private String picId;

    private String claimId;

    private int type;

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getClaimId() {
        return claimId;
    }

    public void setClaimId(String claimId) {
        this.claimId = claimId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
