package com.minovex.data.userachieve.store;

import com.minovex.data.userachieve.AchieveTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Checks and carries the data a task exchanges as JSON (the "data" object of a task).
 */
public class CategoryDataSource {

    /**
     * A restored count is taken only when it is not negative and not below the progress the
     * given task already has (null task: any count from 0).
     */
    public static boolean check(int count, AchieveTask task) {
        if (count < 0) {
            return false;
        }
        return task == null || count >= task.getProgress();
    }

    /**
     * The "data" object of one task.
     */
    public static class JsonPayload {
        private final JSONObject json = new JSONObject();

        public JsonPayload putInt(String key, int value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public JsonPayload putString(String key, String value) {
            try {
                json.put(key, value == null ? "" : value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public JsonPayload putStrings(String key, Collection<String> values) {
            JSONArray array = new JSONArray();
            if (values != null) {
                for (String value : values) {
                    array.put(value);
                }
            }
            try {
                json.put(key, array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public JSONObject toJSONObject() {
            return json;
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }
}
