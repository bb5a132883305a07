package com.minovex.restful.net;

import androidx.core.util.Pair;

import com.minovex.library.base.GsonUtil;
import com.minovex.restful.bean.BaseResponse2;
import com.minovex.restful.bean.Status;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Turns a server response into its bean with Gson. The body is read whatever the HTTP code, so a
 * refusal sent with an error status still arrives as a bean whose isSuccess() is false. null means
 * no bean: no body, an empty body or JSON that does not fit the class. The response is always
 * closed.
 */
public final class ResponseParser
{
    private ResponseParser() {
    }

    public static <T> T parse(Response response, Class<T> clazz) {
        return parse(response, clazz, null);
    }

    /**
     * Like parse(Response, Class); when callback is given, a failure is recorded in it: the
     * exception through onError, and message says what went wrong (or the server status when a
     * bean was decoded).
     */
    public static <T> T parse(Response response, Class<T> clazz, ParseCallback callback) {
        if (response == null) {
            fail(callback, "null response", null);
            return null;
        }
        try {
            ResponseBody body = response.body();
            if (body == null) {
                fail(callback, "null body, http " + response.code(), null);
                return null;
            }
            String json = body.string();
            if (json.trim().isEmpty()) {
                fail(callback, "empty body, http " + response.code(), null);
                return null;
            }
            T bean = GsonUtil.getGson().fromJson(json, clazz);
            if (bean == null) {
                fail(callback, "null bean, http " + response.code(), null);
                return null;
            }
            if (callback != null && bean instanceof BaseResponse2) {
                Status status = ((BaseResponse2<?>) bean).getStatus();
                callback.message = status == null ? "null status" : status.toString();
            }
            return bean;
        } catch (Exception e) {
            fail(callback, e.toString(), e);
            return null;
        } finally {
            response.close();
        }
    }

    /**
     * The bean (null as in parse) with the response's Etag header (null when absent).
     */
    public static <T> Pair<T, String> parsePair(Response response, Class<T> clazz) {
        String etag = response == null ? null : response.header("Etag");
        T bean = parse(response, clazz, null);
        return new Pair<>(bean, etag);
    }

    private static void fail(ParseCallback callback, String message, Exception e) {
        if (callback == null) {
            return;
        }
        callback.message = message;
        if (e != null) {
            callback.onError(e);
        }
    }

    /**
     * Collects why a parse failed. Callers may keep their own state in a subclass, and may also set
     * error themselves for failures outside the parser.
     */
    public static class ParseCallback
    {
        public Exception error;
        public String    message;

        public void onError(Exception e) {
            error = e;
            if (message == null && e != null) {
                message = e.toString();
            }
        }
    }
}
