/*
 * Asks the server for its current timestamp with a blocking OkHttp call, so it must run off the
 * main thread. The reply must hold data.timestamp; any network, body or parse failure is logged
 * and replaced by ActiveDays.getTimestamp(true).
 */
package com.minovex.business.freeHint;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.data.time.ActiveDays;

import okhttp3.Request;

import org.json.JSONObject;

public enum FreeHintsModel {
    INSTANCE;

    public long fetchServerTime() {
        String baseUrl = ColorImageRepo.baseUrl;
        String url = baseUrl + "/paint/v1/misc/timestamp";
        Request request = new Request.Builder().get().url(url).build();
        try {
            String s = FirebasePerfOkHttpClient.execute(ColorImageRepo.getInstance().getHttpClient().newCall(request)).body().string();
            JSONObject jsonObject = new JSONObject(s);
            JSONObject data = (JSONObject) jsonObject.get("data");
            long timestamp = data.getLong("timestamp");
            return timestamp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ActiveDays.getTimestamp(true);

    }

}
