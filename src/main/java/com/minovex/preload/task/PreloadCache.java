/*
 * Keeps preload progress in a private SharedPreferences file: the day on which preloading
 * finished, and a JSON copy of leftover images tagged with the day they were saved. A leftover
 * list is returned only for that same day; missing or unreadable data also clears the day tag.
 */
package com.minovex.preload.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.minovex.App;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.library.base.GsonUtil;

import java.util.LinkedList;
import java.util.List;

final class PreloadCache {

    private final SharedPreferences prefs;

    PreloadCache() {
        prefs = App.getInstance().getSharedPreferences("pl_businuss_list_cache", Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is saved, when the day differs, or when the data is missing or fails to
     * parse; only the last two clear cache_key.
     */
    List<ImgEntity> getCachedList(int day) {
        int cacheDay = prefs.getInt("cache_key", -1);
        if (cacheDay == -1) {
            return null;
        }
        if (cacheDay != day) {
            return null;
        }
        String cacheData = prefs.getString("cache_data", null);
        if (cacheData == null) {            
            prefs.edit().remove("cache_key").apply();
            return null;
        }
        try {
            return (List<ImgEntity>) GsonUtil.fromJson(cacheData, new TypeToken<LinkedList<ImgEntity>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            prefs.edit().remove("cache_key").apply();
            return null;
        }
    }
    
    void saveList(int day, List<ImgEntity> list) {
        String cache = GsonUtil.toJson(list);
        // Day and data are written in one edit, so they are applied together.
        prefs.edit()
                .putInt("cache_key", day)
                .putString("cache_data", cache)
                .apply();
    }

    int getPreloadedDay() {
        // return day
        return prefs.getInt("preloaded_day", -1);
    }

    void setPreloadedDay(int day) {
        prefs.edit().putInt("preloaded_day", day).apply();
    }
}
