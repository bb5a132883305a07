/*
 * Gson fills the three fields from the server's "id", "name" and "avatar" keys; a key missing from
 * the JSON leaves its getter returning null.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user as the server describes it.
 */
public class CloudUser
{
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
