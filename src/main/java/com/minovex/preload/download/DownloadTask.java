/*
 * Downloads one URL into a given file and reports the outcome as a DownloadResult. The request is
 * built in the constructor, so cancel can abort it before or during download. download first
 * checks the Wi-Fi and power-save rules from PreloadSettings. It then runs the call in a blocking
 * way, requires a 2xx status, a body and an ETag, and recreates the target file. Finally it
 * streams the body into the file, optionally throttled, and deletes the partial file if copying
 * fails.
 */
package com.minovex.preload.download;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.common.util.CloseUtils;
import com.minovex.library.base.NetworkUtils;
import com.minovex.preload.PreloadSettings;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

final class DownloadTask implements Callable {

    private static final String TAG = "ColorPreload";

    private final OkHttpClient client;
    private final String url;
    private final File file;
    private final Call call;

    @Override
    public DownloadResult call() throws Exception {
        return download();
    }

    DownloadTask(OkHttpClient client, String url, File file) {
        this.client = client;
        this.url = url;
        this.file = file;
        // Built once, so a cancel from another thread, such as through PreloadFuture, acts on the
        // same call that download executes.
        this.call = client.newCall(new Request.Builder()
                .url(url)
                .get()
                .build());
    }

    public void cancel() {
        call.cancel();
    }

    /**
     * Every failure path closes the response before returning. Codes: -1 Wi-Fi unavailable or power save mode, 1
     * request error, 2 non-2xx status, 3 no body, 4 no ETag, 5 to 8 temp file errors, 9 copy
     * error.
     */
    public DownloadResult download() {
        // When requireNetwork is set, only a Wi-Fi connection is accepted.
        if (PreloadSettings.requireNetwork && !NetworkUtils.isWifiConnected(App.getInstance())) {
            return DownloadResult.failure(-1, new IOException("wifi not available"));
        }

        // PowerManager.isPowerSaveMode exists from API 21. Setting ignorePowerSave skips this
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !PreloadSettings.ignorePowerSave) {

            PowerManager pm = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
            if (pm != null && pm.isPowerSaveMode()) {
                return DownloadResult.failure(-1, new IOException("power save mode"));
            }
        }
        Response response;
        try {
            response = FirebasePerfOkHttpClient.execute(call);
        } catch (IOException e) {
            e.printStackTrace();
            return DownloadResult.failure(1, e);
        }

        if (!response.isSuccessful()) {
            response.close();
            return DownloadResult.failure(2, new IOException("ResponseCode " + response.code()));
        }

        ResponseBody body = response.body();

        if (body == null) {
            response.close();
            return DownloadResult.failure(3, new IOException("Response No Body"));
        }

        String etag = response.header("Etag");
        if (etag != null) {
            // Strips surrounding quotes. Example: "\"abc123\"" becomes "abc123". A weak tag such
            // as W/"x" does not start with a quote, so it is kept as is.
            if (etag.startsWith("\"") && etag.endsWith("\"")) {
                etag = etag.substring(1, etag.length() - 1);
            }
        }
        // A quoted empty tag such as "\"\"" strips to "", so it also fails with code 4.
        if (TextUtils.isEmpty(etag)) {
            response.close();
            return DownloadResult.failure(4, new IOException("Response No Etag"));
        }

        // Any existing file is removed and recreated, so the copy always starts from an empty
        // file.
        if (file.exists()) {
            Logger.info(TAG, "delete temp file");
            if (!file.delete()) {
                response.close();
                return DownloadResult.failure(5, new IOException("Cannot Delete tempfile"));
            }
        }

        try {
            if (!file.createNewFile()) {
                response.close();
                return DownloadResult.failure(6, new IOException("Create Temp File Fail"));
            }
        } catch (IOException e) {
            e.printStackTrace();
            response.close();
            return DownloadResult.failure(7, new IOException("Create Temp File Err"));
        }

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            response.close();
            return DownloadResult.failure(8, new IOException("Tempfile Not Found"));
        }

        InputStream is = body.byteStream();
        int read;
        long nanoTime;
        byte[] buffer = new byte[PreloadSettings.bufferSize];

        try {
            while (true) {
                // Marks the start of each chunk. The measured time covers the read, the write and,
                // in low-power mode, the flush.
                nanoTime = System.nanoTime();
                read = is.read(buffer);
                if (read != -1) {
                    fos.write(buffer, 0, read);
                } else {
                    break;
                }
                if (PreloadSettings.lowPowerMode) {
                    fos.flush();
                    nanoTime = System.nanoTime() - nanoTime;
                    // limit throughput to downloadChunkSize bytes per second
                    long max = (long) ((read * 1.0D) / (PreloadSettings.downloadChunkSize / 1E9));

                    if (max > nanoTime) {
                        Thread.yield();
                        // Converts nanoseconds to milliseconds by integer division, so a wait
                        // under 1 ms sleeps 0 ms.
                        Thread.sleep((max - nanoTime) / 1000000);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "IOErr", e);
            CloseUtils.close(fos);
            CloseUtils.close((Closeable) is);

            response.close();

            file.delete();
            return DownloadResult.failure(9, e);
        }

        CloseUtils.close(fos);
        CloseUtils.close((Closeable) is);
        response.close();
        // The reported length is the size on disk, not the Content-Length header.
        return DownloadResult.success(url, file, etag, file.length());

    }
}
