/*
 * Download form of one claimed bonus as returned in PaintSummary.bonus: the claim time plus a
 * nested PaintInfo that describes the paint. ClaimRequest is the upload counterpart and sends only
 * the paint id with the time. PaintInfo's string fields stay null when their keys are missing.
 */
package com.minovex.restful.bean.sync;

import com.google.gson.annotations.SerializedName;

public class ClaimInfo
{
    @SerializedName("paint")
    private PaintInfo paint;
    /**
     * claimTime is a primitive long and reads as 0 when absent.
     */
    @SerializedName("claimTime")
    private long      claimTime;

    public PaintInfo getPaint() {
        return paint;
    }

    public long getClaimTime() {
        return claimTime;
    }

    public static class PaintInfo
    {
        @SerializedName("id")
        private String id;
        @SerializedName("pdf")
        private String pdf;
        @SerializedName("region")
        private String region;
        @SerializedName("png")
        private String png;
        @SerializedName("type")
        private String type;
        /**
         * This is the only snake_case key and the only int in PaintInfo; a missing key reads as 0.
         */
        @SerializedName("business_type")
        private int    businessType;

        public String getId() {
            return id;
        }

        public String getPdf() {
            return pdf;
        }

        public String getRegion() {
            return region;
        }

        public String getPng() {
            return png;
        }

        public String getType() {
            return type;
        }

        public int getBusinessType() {
            return businessType;
        }
    }
}
