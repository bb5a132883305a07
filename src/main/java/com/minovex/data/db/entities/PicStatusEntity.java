package com.minovex.data.db.entities;

/**
 * Analytics status of a picture (table pic_status): flags is a bit set of events already
 * reported, status the last reported state.
 */
public class PicStatusEntity {

    private String picId;

    private int flags;

    private int status;

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
