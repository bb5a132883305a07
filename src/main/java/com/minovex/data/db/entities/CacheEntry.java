/*
 * Plain holder for the fields of one cached file record, with a getter and setter for each field
 * and no logic of its own.
 */
package com.minovex.data.db.entities;

/**
 * One preloaded file (table img_cache): the file fileName in the preload directory holds the
 * bytes of url; size in bytes, etag from the server. Times in ms.
 */
public class CacheEntry {

    private String url;

    private String fileName;

    /**
     * size is whatever the caller sets; this class does not check it against the file on disk.
     */
    private long size;

    private String etag;

    private String imageId;

    private int type;

    /**
     * createTime and expireTime are plain longs with no check between them, so an entry whose
     * expireTime precedes createTime is stored as given.
     */
    private long createTime;

    private long expireTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
