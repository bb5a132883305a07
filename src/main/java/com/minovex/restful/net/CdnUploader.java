/*
 * Uploads one file by HTTP PUT to the given URL and blocks the calling thread until the response
 * arrives. It returns the response's etag with quotes removed, or reports an ErrorEvent to the
 * callback and returns null. Each of the three failure paths uses its own code: 1041 for a
 * transport error, 1042 for a non-2xx status and 1043 for a missing etag. block and total are used
 * only to prefix error messages, so a caller sending a file in parts can tell which part failed.
 */
package com.minovex.restful.net;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.data.sync.model.ErrorEvent;
import com.minovex.account.cloud.upload.ResultCallback;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CdnUploader
{
    /**
     * Uploads the file with PUT and returns the etag of the response, or null on failure.
     */
    public static String upload(OkHttpClient httpClient, String url, File data,
                                String mediaType, int block, int total,
                                ResultCallback callback)
    {
        RequestBody body = RequestBody.create(MediaType.parse(mediaType), data);
        Request request = new Request.Builder().put(body).url(url).build();

        Response response;
        try {
            response = FirebasePerfOkHttpClient.execute((httpClient).newCall(request));
        } catch (IOException e) {
            e.printStackTrace();
            // When the exception has a cause, that cause's message is used in place of the
            // exception's own.
            String msg = e.getCause() == null ? e.getMessage() : e.getCause().getMessage();

            ErrorEvent errorEvent = new ErrorEvent(1041);
            // For example, part 2 of 5 that fails this way gives a message that begins 2/5,
            // followed by the exception text.
            errorEvent.message = block + "/" + total + "," + msg;
            callback.onError(errorEvent);
            return null;
        }

        if (!response.isSuccessful()) {
            // The response is closed on every path that leaves with a response in hand, so its
            // connection is released.
            response.close();
            ErrorEvent errorEvent = new ErrorEvent(1042);
            errorEvent.message = block + "/" + total + ",code:" + response.code();

            callback.onError(errorEvent);
            return null;
        }

        String etag = response.header("etag");
        // A missing or empty etag is treated as a failure even though the PUT itself succeeded.
        if (TextUtils.isEmpty(etag)) {
            Logger.d("no etag found in resp header");

            response.close();
            ErrorEvent errorEvent = new ErrorEvent(1043);
            errorEvent.message = block + "/" + total + ",etag=null";

            callback.onError(errorEvent);
            return null;
        }

        // Every double quote is removed, so a quoted etag "abc" is returned as abc.
        etag = etag.replaceAll("\"", "");
        Logger.info("upload cdn succ " + etag);
        response.close();
        return etag;
    }
}
