/*
 * Download form of one paint's work inside PaintSummary. A nested PaintRef names the paint,
 * alongside state, artifact, lastModified and an int progress array; PaintProgress sends the same
 * values back keyed by paint id.
 */
package com.minovex.restful.bean.sync;

import com.google.gson.annotations.SerializedName;

public class WorkItem
{
    @SerializedName("paint")
    private PaintRef paint;
    /**
     * state and lastModified are primitives and decode as 0 when absent, while artifact and
     * progress stay null.
     */
    @SerializedName("state")
    private int      state;
    @SerializedName("artifact")
    private String   artifact;
    @SerializedName("lastModified")
    private long     lastModified;
    @SerializedName("progress")
    private int[]    progress;

    public PaintRef getPaint() {
        return paint;
    }

    public int getState() {
        return state;
    }

    public String getArtifact() {
        return artifact;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int[] getProgress() {
        return progress;
    }

    public static class PaintRef
    {
        @SerializedName("id")
        private String   id;
        /**
         * This is the one key whose JSON name, colored_imgurl_list, differs in form from its Java
         * name.
         */
        @SerializedName("colored_imgurl_list")
        private String[] coloredImgUrlList;
        @SerializedName("type")
        private String   type;
        @SerializedName("size")
        private String size;

        public String getId() {
            return id;
        }

        public String[] getColoredImgUrlList() {
            return coloredImgUrlList;
        }

        public String getType() {
            return type;
        }

        public String getSize() {
            return size;
        }
    }
}
