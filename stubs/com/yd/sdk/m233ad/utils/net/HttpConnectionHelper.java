// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): one blocking HTTP
// request with HttpURLConnection; params go in the query string (GET) or as a form body (POST).
package com.yd.sdk.m233ad.utils.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpConnectionHelper {
    private static final int TIMEOUT_MS = 10000;

    public static class ConnectResult {
        private final int responseCode;
        private final String result;

        public ConnectResult(int responseCode, String result) {
            this.responseCode = responseCode;
            this.result = result;
        }

        /** HTTP status, or -1 when the request failed before a response. */
        public int getResponseCode() {
            return responseCode;
        }

        /** Response body, or null. */
        public String getResult() {
            return result;
        }
    }

    public static ConnectResult connect(String url, boolean post, Map<String, Object> params) {
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            String target = url;
            if (!post && query.length() > 0) {
                target = url + (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new ConnectResult(code, in == null ? null : read(in));
        } catch (Exception e) {
            return new ConnectResult(-1, null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(Map<String, Object> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
