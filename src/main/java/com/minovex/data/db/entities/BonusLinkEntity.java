package com.minovex.data.db.entities;

/**
 * A bonus link whose pictures were claimed (table bonus_linkid).
 */
public class BonusLinkEntity {

    private String linkId;

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }
}
