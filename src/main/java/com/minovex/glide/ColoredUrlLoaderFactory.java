package com.minovex.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.minovex.color.fill.filler.FillColorFillerN;
import com.minovex.common.util.BitmapUtil;
import com.minovex.library.base.FileCopyUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ColoredUrlLoaderFactory implements ModelLoaderFactory<ColoredImageModel, ByteBuffer> {
    private static volatile OkHttpClient sharedClient;

    /**
     * Uses double-checked locking on the class. The volatile field means a thread that skips the
     * lock still sees a fully built client. The first caller builds a default client, and every
     * later caller reuses it.
     */
    private static OkHttpClient getClient() {
        if (sharedClient == null) {
            synchronized (ColoredUrlLoaderFactory.class) {
                if (sharedClient == null) {
                    sharedClient = new OkHttpClient.Builder()
                            .build();
                }
            }
        }
        return sharedClient;
    }

    @Override
    public ModelLoader<ColoredImageModel, ByteBuffer> build(MultiModelLoaderFactory factories) {
        // The loader holds no state, so a fresh one per build call costs nothing.
        return new ByteBufferLoader();
    }

    @Override
    public void teardown() {

    }

    public class ByteBufferLoader implements ModelLoader<ColoredImageModel, ByteBuffer> {


        @Override
        public ModelLoader.LoadData<ByteBuffer> buildLoadData(ColoredImageModel model, int width, int height, Options options) {
            // ObjectKey compares by the model's equals and hashCode, so those decide which
            // requests share a cached result.
            ObjectKey key = new ObjectKey(model);
            return new ModelLoader.LoadData<>(key, new ByteBufferFetcher(model));
        }

        @Override
        public boolean handles(ColoredImageModel model) {
            // Accepts every model. A null model or empty URL is only rejected later, in loadData.
            return true;
        }
    }

    public class ByteBufferFetcher implements DataFetcher<ByteBuffer> {
        /**
         * call, body and stream are assigned only on the remote path. cleanup and cancel check
         * them for null, so they do nothing after a file load.
         */
        Call call;
        ResponseBody body = null;

        InputStream stream = null;

        final ColoredImageModel model;

        public ByteBufferFetcher(ColoredImageModel model) {
            this.model = model;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super ByteBuffer> callback) {
            if (model == null || TextUtils.isEmpty(model.url)) {

                callback.onLoadFailed(new RuntimeException(model == null ? "null coloredUrl obj" : "null colored url!"));
                return;
            }

            // Both local schemes go through loadFile, which strips everything up to "://". Any
            // other string, with or without a scheme, is treated as a network URL.
            if (model.url.startsWith("file://")) {
                loadFile(priority, callback);
            } else if (model.url.startsWith("assets://")) {
                loadFile(priority, callback);
            } else {
                loadRemote(priority, callback);
            }

        }

        public void loadFile(Priority priority, final DataFetcher.DataCallback<? super ByteBuffer> callback) {
            byte[] data = FileCopyUtils.readBytes(new File(model.url.substring(model.url.indexOf("://") + 3)));
            // If the read fails, null goes through deliverBytes and is reported as "decode
            // failed!".
            deliverBytes(data == null ? null : decodeStream(new ByteArrayInputStream(data), model.needDealHeader), callback);
        }


        public void loadRemote(Priority priority, final DataFetcher.DataCallback<? super ByteBuffer> callback) {
            Request request = new Request.Builder()
                    .url(model.url)
                    .build();
            // Kept in a field so cancel() can abort the request while it is in flight.
            call = getClient().newCall(request);
            // Enqueues the call through the Firebase Performance wrapper. loadData returns at
            // once, and the callback later fires on an OkHttp thread.
            FirebasePerfOkHttpClient.enqueue(call, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onLoadFailed(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Kept in fields so that cleanup closes them once Glide has finished with the
                    // data.
                    body = response.body();
                    stream = body.byteStream();
                    byte[] data = decodeStream(stream, model.needDealHeader);
                    deliverBytes(data, callback);
                }
            });
        }

        /**
         * Reports null input as a failure. Otherwise it wraps the array without copying it. When
         * savePath is set, the same bytes are written to disk before onDataReady, so the saved
         * file matches what Glide receives.
         */
        private void deliverBytes(byte[] bytes, DataFetcher.DataCallback<? super ByteBuffer> callback) {
            if (bytes == null) {
                callback.onLoadFailed(new RuntimeException("decode failed!"));
                return;
            }
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            if (model.savePath != null) {
                FileCopyUtils.writeBytes(bytes, 0, bytes.length, model.savePath);
            }
            callback.onDataReady(buffer);
        }

        @Override
        public void cleanup() {
            // Closes the stream before the body. On the file path both are null, and nothing
            // happens.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (body != null) {
                body.close();
            }
        }

        @Override
        public void cancel() {
            // Only the remote path has a call. A file load has already finished inside loadData.
            if (call != null) {
                call.cancel();
            }
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }

        /**
         * Reads the whole stream into memory and returns null if any step fails: read, decode or
         * scale. Every success comes back as PNG bytes, whatever the input format was.
         */
        private byte[] decodeStream(InputStream stream, boolean needDealHeader) {
            byte[] data = FileCopyUtils.readBytes(stream);
            if (data == null) {
                return null;
            }


            int start = 0;
            int len = data.length;
            // Example: if getDataOffset returns 64 for a 1000-byte array, decoding covers bytes 64
            // to 999, so len is 936.
            if (needDealHeader) {
                // image data starts after the header
                FillColorFillerN cf = FillColorFillerN.create(false, null);
                start = cf.getDataOffset(data, data.length);
                len = data.length - start;
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, start, len);
            if (bitmap == null) {
                return null;
            }

            // targetSize holds width then height. Example: a target of {512, 512} against a
            // 1024x1024 decode triggers scaling, while an exact match keeps the decoded bitmap.
            if (model.targetSize != null && (model.targetSize[0] != bitmap.getWidth() || model.targetSize[1] != bitmap.getHeight())) {
                bitmap = BitmapUtil.scaleBitmap(bitmap, model.targetSize[0], model.targetSize[1], true);
            }

            if (bitmap == null) return null;

            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream1);
            return stream1.toByteArray();

        }
    }

}
