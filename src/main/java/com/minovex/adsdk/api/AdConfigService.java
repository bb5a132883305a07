/*
 * Declares the two GET calls, dynamic and static, each sending configVersion and returning the
 * body as an Observable String.
 */
package com.minovex.adsdk.api;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdConfigService {

    @GET("/matrix/adconfig/getADConfig")
    Observable<String> getAdConfig(@Query("configVersion") String version);

    @GET("/static/com_example_app.json")
    Observable<String> getStaticConfig(@Query("configVersion") String version);
}
