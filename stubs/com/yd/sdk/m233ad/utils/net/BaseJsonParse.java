// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): parses a server
// reply {"code": .., "msg": .., "data": {..}} (or a bare object) into a JsonBean whose bean the subclass builds
// from the data object.
package com.yd.sdk.m233ad.utils.net;

import org.json.JSONObject;

public abstract class BaseJsonParse {

    public static class JsonBean {
        private final int code;
        private final String msg;
        private final Object bean;

        public JsonBean(int code, String msg, Object bean) {
            this.code = code;
            this.msg = msg;
            this.bean = bean;
        }

        public Object getBean() {
            return bean;
        }

        @Override
        public String toString() {
            return "JsonBean{code=" + code + ", msg=" + msg + ", bean=" + bean + "}";
        }
    }

    /** Null when the text is no JSON object. */
    public JsonBean parseJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                data = root;
            }
            return new JsonBean(root.optInt("code", 0), root.optString("msg", null), parseBean(data));
        } catch (Exception e) {
            return null;
        }
    }

    protected abstract Object parseBean(JSONObject data) throws Exception;
}
