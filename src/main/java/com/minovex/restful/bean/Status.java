/*
 * Status block of every envelope: a numeric code, which BaseResponse2.isSuccess treats as success
 * only when it is 0, and a message.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

public class Status
{
    @SerializedName("message")
    private String message;
    @SerializedName("code")
    private int    code;

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // For example, a reply with code 0 and no message prints as code:0,msg:null.
        return "code:" + code + ",msg:" + message;
    }
}
