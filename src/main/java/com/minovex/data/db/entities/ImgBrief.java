package com.minovex.data.db.entities;

/**
 * What the device knows about a picture beside the server data: the user's work state (0 none,
 * 1 in progress, 2 finished), the saved artwork (tag), its time, and the picture's coloured
 * urls and access.
 */
public class ImgBrief {

    private String id;

    private int[] coloredUrls;

    private int access;

    private int state;

    private String tag;

    private long timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int[] getColoredUrls() {
        return coloredUrls;
    }

    public void setColoredUrls(int[] coloredUrls) {
        this.coloredUrls = coloredUrls;
    }

    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
