/*
 * Renders an OkHttp request as one bracketed string holding its headers and URL, or "[null]" when
 * there is none.
 */
package com.minovex.performance;

import okhttp3.Request;

public class RequestFormatter {

    public static String formatRequest(Request request) {
        if (request == null) {
            return "[null]";
        }
        return "[headers=" + request.headers().toString() + ",url=" + request.url().toString() + "]";
    }
}
