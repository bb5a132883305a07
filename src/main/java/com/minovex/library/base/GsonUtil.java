package com.minovex.library.base;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson instance (Gson is thread-safe). Parse errors are not caught here: fromJson
 * throws JsonSyntaxException on bad input, and returns null for null or empty text.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
