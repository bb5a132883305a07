/*
 * Envelope whose data holds an array of banner items under the bannerList key.
 */
package com.minovex.restful.bean.banner;

import com.google.gson.annotations.SerializedName;
import com.minovex.restful.bean.BaseResponse2;

public class BannerResponse extends BaseResponse2<BannerResponse.BannerData>
{

    public static class BannerData
    {

        @SerializedName("bannerList")
        private BannerResponseItem[] bannerList;

        public BannerResponseItem[] getBannerList() {
            return bannerList;
        }
    }

    /**
     * Returns true when there is no data object, no array, or an empty array, so one call covers
     * every case before getBannerList is read.
     */
    public boolean isBannerListEmpty() {
        BannerData data = getData();
        return data == null || data.bannerList == null || data.bannerList.length == 0;
    }
}
