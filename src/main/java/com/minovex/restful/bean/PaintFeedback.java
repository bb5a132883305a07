/*
 * Request body for feedback on one paint: its id, a score, labels and free text, written by Gson
 * under the keys shown, with paint_id in snake_case.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

public class PaintFeedback {
    @SerializedName("paint_id")
    private String paintId;
    /**
     * score is a primitive int, so if it is never set the body still sends 0 rather than leaving
     * the key out.
     */
    @SerializedName("score")
    private int score;
    @SerializedName("labels")
    private String[] labels;
    @SerializedName("feedback")
    private String feedback;

    public void setPaintId(String paintId) {
        this.paintId = paintId;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
