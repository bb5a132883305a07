/*
 * Builds a Retrofit proxy for any service interface, with the repository's shared HTTP client and
 * base URL, the RxJava2 adapter that lets methods return Single or Observable, and a Gson
 * converter.
 */
package com.minovex.net.retrofit;

import com.minovex.data.repository.ColorImageRepo;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    /**
     * 创建ApiService
     */
    public static <T> T createService(Class<T> clazz) {
        // A new Retrofit instance is built on each call; ApiService keeps its result in a
        // constant.
        Retrofit retrofit = new Retrofit.Builder()
                .client(ColorImageRepo.getInstance().getHttpClient())
                .baseUrl(ColorImageRepo.baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(clazz);
    }
}
