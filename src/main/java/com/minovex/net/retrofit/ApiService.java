/*
 * Retrofit interface for the paint backend, with three endpoints. Request bodies are serialized by
 * Gson, and replies are wrapped in BaseResponse and delivered as RxJava Single or Observable, as
 * set up by RetrofitFactory.
 */
package com.minovex.net.retrofit;

import com.minovex.net.retrofit.entity.BaseResponse;
import com.minovex.net.retrofit.entity.FacebookHintNum;
import com.minovex.net.retrofit.entity.FacebookHints;
import com.minovex.restful.bean.PaintFeedback;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    /**
     * An interface constant, so it is built once when ApiService is first used and shared by every
     * caller.
     */
    ApiService api = RetrofitFactory.createService(ApiService.class);

    /**
     * 绘画意见反馈
     */
    @POST("/paint/v1/misc/paintFeedback")
    Single<BaseResponse> postPaintFeedback(@Body PaintFeedback feedback);

    /**
     * FB Hint
     */
    @GET("/paint/v1/operation/hint/{linkId}")
    Observable<BaseResponse<FacebookHints>> getHints(@Path("linkId") String linkId);

    /**
     * 上传Fb Hint
     */
    @POST("/paint/v1/operation/hint/{linkId}")
    Observable<BaseResponse> postHintNum(@Path("linkId") String linkId, @Body FacebookHintNum num);
}
