package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to sign_in: the user and last sync time (as in SyncResponse) plus how many records the
 * server holds for the user (0 or less means there is nothing to download).
 */
public class LoginResponse extends BaseResponse2<LoginResponse.LoginData>
{
    public static class LoginData extends SyncResponse.SyncData
    {
        @SerializedName("dataCount")
        private int dataCount;

        public int getDataCount() {
            return dataCount;
        }
    }
}
