package com.minovex.abtest.localcache;

import android.content.Context;

import com.debug.log.Logger;
import com.minovex.common.util.CloseUtils;
import com.minovex.library.base.GsonUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking client of the A/B config service: posts the parameters as a JSON object and returns
 * the reply text.
 */
public class ABTestRequestClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile OkHttpClient client;

    /**
     * Builds the shared client once; later calls do nothing.
     */
    public static void init(Context context) {
        if (client == null) {
            synchronized (ABTestRequestClient.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
    }

    /**
     * @return the body of a 2xx reply, or null when the request fails (no network, bad url,
     * error status)
     */
    public static String request(String url, Map<String, String> params) {
        if (client == null) {
            init(null);
        }
        Response response = null;
        try {
            String body = GsonUtil.toJson(params);
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(JSON, body))
                    .build();
            response = client.newCall(request).execute();
            if (!response.isSuccessful() || response.body() == null) {
                Logger.error("ABTest", "request failed, http " + response.code());
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            Logger.error("ABTest", "request error: " + e);
            return null;
        } finally {
            CloseUtils.close(response);
        }
    }
}
