/*
 * Builds a composed image off the main thread. If a user is signed in and has an avatar URL, the
 * avatar is fetched through Glide with a three-second wait. ImageComposer.compose then gets the
 * path, the file name and either that avatar bitmap or null. The result reaches the listener on
 * the main thread through onPostExecute and deliverResult. Cancelling the task cancels the pending
 * Glide request and drops the listener.
 */
package com.minovex.common.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.minovex.App;
import com.minovex.GlideApp;
import com.minovex.account.listener.ColorUserManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
    private final LoadParams params;
    private OnResultListener listener;
    /**
     * Set on the background thread and read by onCancelled on the main thread; it stays null when
     * no avatar load was started.
     */
    private com.bumptech.glide.request.FutureTarget<Bitmap> request;

    public interface OnResultListener {
        void onResult(Bitmap bitmap);
    }

    public BitmapLoadTask(LoadParams loadParams, OnResultListener listener) {
        this.params = loadParams;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliverResult(bitmap);
    }

    /**
     * Shared by onPostExecute and any subclass, so the listener is reported to from one place.
     */
    protected void deliverResult(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (listener != null) {
            listener.onResult(bitmap);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (request != null) {
            request.cancel(true);
        }

        // With the listener cleared, any later deliverResult call reports to nobody.
        listener = null;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        String path = params.path;
        String fileName = params.fileName;
        Bitmap userBitmap = null;
        // Only a signed-in user with a non-null avatar URL triggers a Glide load; otherwise
        // composition runs straight away with a null avatar.
        if (!TextUtils.isEmpty(ColorUserManager.getUserId())) {
            String userAvatar = ColorUserManager.getUserAvatar();
            if (userAvatar != null) {
                request = GlideApp.getGlideRequests(App.getInstance())
                        .asBitmap()
                        .load(userAvatar)
                        .submit();
                try {
                    // An interruption, load failure or timeout leaves userBitmap null, and
                    // composition still runs without the avatar.
                    userBitmap = request.get(3000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
            }
        }

        // A cancel that arrives during the avatar wait skips composition and returns null.
        if (isCancelled()) {
            return null;
        }

        return ImageComposer.compose(path, fileName,
                userBitmap);
    }

    public static class LoadParams {
        public String path;
        public String fileName;
    }
}
