/*
 * Parsed by Gson from the news reply; it counts as successful only when the base check passes and
 * the data holds at least one entry, so a reply with an empty newsList fails.
 */
package com.minovex.business.news;

import com.google.gson.annotations.SerializedName;
import com.minovex.restful.bean.BaseResponse2;

import java.util.List;

public class NewsResponse extends BaseResponse2<NewsResponse.NewsData> {
    @Override
    public boolean isSuccess() {
        NewsResponse.NewsData data = getData();
        return super.isSuccess() &&
                data != null &&
                data.getNewsList() != null &&
                !data.getNewsList().isEmpty();
    }

    public static class NewsData {
        @SerializedName("newsList")
        private List<NewsBean> newsList;

        public List<NewsBean> getNewsList() {
            return newsList;
        }
    }
}
