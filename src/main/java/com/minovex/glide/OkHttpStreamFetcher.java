/*
 * Downloads a GlideUrl synchronously with OkHttp and gives Glide the response body as an
 * InputStream. loadData copies the GlideUrl's headers into the request, runs the call on the
 * calling thread, and counts each attempt and each failure in EventCounter. On success the body
 * stays open after onDataReady. Glide's later cleanup call closes the stream and body, and cancel
 * aborts a call still in flight.
 */
package com.minovex.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.common.util.CloseUtils;
import com.minovex.analyze.EventCounter;
import com.debug.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final OkHttpClient client;
    private final GlideUrl url;
    private InputStream stream;
    private ResponseBody body;
    private Call call;


    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl url, Options options) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void loadData(Priority priority, final DataFetcher.DataCallback<? super InputStream> callback) {
        // Every attempt counts as one load. Each of the three failure exits below also counts one
        // failure.
        EventCounter.getInstance().incrementLoad();
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
        // Forwards every header attached to the GlideUrl, for example authorization or user-agent
        // values set by the caller.
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            requestBuilder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = requestBuilder.build();
        Response response = null;
        try {
            call = client.newCall(request);
            // Blocks until the response headers arrive. Cancelling the stored call from another
            // thread makes this throw an IOException.
            response = FirebasePerfOkHttpClient.execute(call);
            body = response.body();
            Logger.debug("OkHttpStreamFetcher", "resp "+request.url().toString());
        } catch (IOException e) {
            EventCounter.getInstance().incrementFailed();

            // If execute throws, response is never assigned. Only whatever was set on earlier
            // paths gets closed.
            CloseUtils.close(body);
            CloseUtils.close(response);
            callback.onLoadFailed(e);
            return;
        }
        if (!response.isSuccessful()) {
            EventCounter.getInstance().incrementFailed();

            // A non-2xx status becomes an IOException. Example: a 404 reports "Request failed with
            // code: 404".
            callback.onLoadFailed(new IOException("Request failed with code: " + response.code()));
            CloseUtils.close(body);
            CloseUtils.close(response);
            return;
        }

        if (body == null) {
            EventCounter.getInstance().incrementFailed();

            callback.onLoadFailed(new IOException("Empty Body"));
            CloseUtils.close(response);
            return;
        }

        long contentLength = body.contentLength();
        // ContentLengthInputStream ties the stream to the declared Content-Length, so a body that
        // ends short can be detected while Glide reads it.
        stream = ContentLengthInputStream.obtain(body.byteStream(), contentLength);
        callback.onDataReady(stream);

    }

    @Override
    public void cleanup() {
        // Any IOException from closing is ignored, so that the body is still closed afterwards.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignored
            }
        }
        if (body != null) {
            body.close();
        }
    }

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
