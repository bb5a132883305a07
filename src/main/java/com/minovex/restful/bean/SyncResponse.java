/*
 * Envelope for the sync reply; its data holds the cloud user record and a lastSync value.
 */
package com.minovex.restful.bean;

import com.google.gson.annotations.SerializedName;

public class SyncResponse extends BaseResponse2<SyncResponse.SyncData>
{
    public static class SyncData
    {
        @SerializedName("userInfo")
        private CloudUser userInfo;
        /**
         * lastSync is a primitive long, so a payload without that key decodes as 0.
         */
        @SerializedName("lastSync")
        private long      lastSync;

        public CloudUser getUserInfo() {
            return userInfo;
        }

        public long getLastSync() {
            return lastSync;
        }
    }
}
