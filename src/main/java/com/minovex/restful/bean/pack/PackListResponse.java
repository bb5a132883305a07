/*
 * Envelope whose data holds the Pack array under packList; Gson fills it and callers read it
 * through getPackList.
 */
package com.minovex.restful.bean.pack;

import com.google.gson.annotations.SerializedName;
import com.minovex.restful.bean.BaseResponse2;

public class PackListResponse extends BaseResponse2<PackListResponse.PackListData>
{
    public static class PackListData
    {
        @SerializedName("packList")
        private Pack[] packList;

        public Pack[] getPackList() {
            return packList;
        }
    }
}
