/*
 * Plain holder for one row of the pending-upload table; each setter stores its value unchanged,
 * with no checks, and each getter returns it.
 */
package com.minovex.data.db.entities;

/**
 * A pending cloud upload task (table sync_up_task_cache). cacheFileKey names the file holding
 * the data; times in ms.
 */
public class SyncUpTaskEntity {

    /**
     * Row id; stays null until setId is called.
     */
    private String id;

    private String cacheFileKey;

    /**
     * Kept as a bare int, and no range is checked in this class.
     */
    private int taskType;

    /**
     * Stays 0 until setCreateTime is called, since the field has no initial value.
     */
    private long createTime;

    private String extraData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCacheFileKey() {
        return cacheFileKey;
    }

    public void setCacheFileKey(String cacheFileKey) {
        this.cacheFileKey = cacheFileKey;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
