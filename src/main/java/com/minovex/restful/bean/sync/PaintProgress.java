/*
 * Upload form of one paint's work, sent in PaintSummaryDraft.work. It carries the same state,
 * artifact, progress and lastModified keys as WorkItem, but names the paint by id rather than
 * through a nested reference.
 */
package com.minovex.restful.bean.sync;

import com.google.gson.annotations.SerializedName;

public class PaintProgress
{
    /**
     * This shared instance is never given values in this code; serialized as it is, Gson's default
     * writes state and lastModified as 0 and leaves out the null strings and array.
     */
    public static final PaintProgress EMPTY = new PaintProgress();
    @SerializedName("paintId")
    private String paintId;
    @SerializedName("state")
    private int state;
    @SerializedName("artifact")
    private String artifact;
    @SerializedName("progress")
    private int[] progress;
    @SerializedName("lastModified")
    private long lastModified;

    public void setPaintId(String paintId) {
        this.paintId = paintId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setArtifact(String artifact) {
        this.artifact = artifact;
    }

    public void setProgress(int[] progress) {
        this.progress = progress;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
