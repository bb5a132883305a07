package com.minovex.adsdk.api;

import io.reactivex.m;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Paths start with "/", so they replace any path that the base URL carries.
 */
public interface AdConfigService {

    @GET("/matrix/adconfig/getADConfig")
    m<String> getAdConfig(@Query("configVersion") String version);

    @GET("/static/com_example_app.json")
    m<String> getStaticConfig(@Query("configVersion") String version);
}
