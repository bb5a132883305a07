/*
 * Login request body that Gson writes under the keys type and idToken; callers fill it through
 * setters only.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

public class LoginRequest
{
    @SerializedName("type")
    private String type;
    @SerializedName("idToken")
    private String idToken;

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setType(String type) {
        this.type = type;
    }
}
