/*
 * Holds one download's state next to its ImageInfo: whether it was cached, completed or cancelled,
 * plus the save path and file name. Each field has a plain getter and setter and starts at its
 * default (false or null). Nothing here links the flags, so any combination can be set.
 */
package com.minovex.business.color.draw.ImageResource.download;

import com.minovex.data.model.ImageInfo;

public class DownloadInfo {
    private ImageInfo resource;
    private boolean cached;
    private boolean completed;
    private String savePath;
    private String fileName;
    public boolean getCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Backs getCancelled and setCancelled above and stays false until set.
     */
    private boolean cancelled;
    public ImageInfo getResource() {
        return resource;
    }

    public void setResource(ImageInfo resource) {
        this.resource = resource;
    }

    public boolean getCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean getCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
