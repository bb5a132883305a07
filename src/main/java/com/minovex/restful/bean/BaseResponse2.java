/*
 * Generic Gson envelope for server replies, holding a status block and a payload under the data
 * key. Subclasses fix the payload type so Gson knows what to build for data.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

public abstract class BaseResponse2<T>
{

    @SerializedName("status")
    private Status status;
    @SerializedName("data")
    private T      data;

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * A reply counts as successful only when a status object came back and its code is zero, so a
     * reply with no status at all is treated as a failure.
     */
    public boolean isSuccess() {
        return status != null && status.getCode() == 0;
    }

}
