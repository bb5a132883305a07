/*
 * Gson-mapped result holding an id and a success flag read from the JSON keys "id" and "success".
 * A key missing from the JSON leaves its field null.
 */
package com.minovex.business.pay.entity;

import com.google.gson.annotations.SerializedName;

public class VerifyResultBean {
    @SerializedName("id")
    private String mId;
    @SerializedName("success")
    private Boolean mSuccess;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public Boolean getSuccess() {
        return mSuccess;
    }

    public void setSuccess(Boolean success) {
        mSuccess = success;
    }
}
