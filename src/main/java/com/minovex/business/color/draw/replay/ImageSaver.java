package com.minovex.business.color.draw.replay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.debug.log.Logger;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.share.ImageShareHelper;
import com.minovex.common.util.BitmapUtil;
import com.minovex.common.util.CloseUtils;
import com.minovex.common.util.Result;
import com.minovex.common.util.ShareUtils;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.ToastUtils;
import com.tapgames.coloringtap.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves artworks to the gallery and shares them, for the finish page, the continue dialog, the
 * library tabs and the jigsaw pack screen.
 * <ul>
 * <li>The instance methods work on a finished picture by id: its cached GIF or watermarked
 * thumbnail, through {@link ImageShareHelper}.</li>
 * <li>The static ones take a ready bitmap (the picture with its quote, or a jigsaw's final
 * picture).</li>
 * </ul>
 * The view is the screen the action started from; nothing happens once it has left the window.
 */
public class ImageSaver {

    static final String GALLERY_DIR = "PaintByNumber";

    private static OkHttpClient httpClient;

    private final Activity activity;
    private final ImageShareHelper helper;

    public ImageSaver(Activity activity) {
        this.activity = activity;
        this.helper = new ImageShareHelper(activity);
    }

    /**
     * Saves the finished picture id to the gallery.
     */
    public void saveImage(View view, String id) {
        if (!isUsable(activity, view) || TextUtils.isEmpty(id)) {
            return;
        }
        helper.saveImageToGallery(id);
    }

    /**
     * Opens the share sheet for the finished picture id.
     */
    public void shareImage(View view, String id) {
        if (!isUsable(activity, view) || TextUtils.isEmpty(id)) {
            return;
        }
        helper.shareImage(activity, id);
    }

    /**
     * Writes bitmap to Pictures/PaintByNumber/&lt;id&gt;_q.png, adds it to the gallery and toasts
     * the outcome. The bitmap is not recycled.
     */
    public static void saveBitmap(Activity activity, View view, Bitmap bitmap, String id) {
        if (!isUsable(activity, view)) {
            return;
        }
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(id)) {
            ToastUtils.showToast(R.string.pbn_toast_img_save_failed);
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), GALLERY_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, id + "_q.png");
        if (file.exists()) {
            file.delete();
        }
        boolean saved = CloseUtils.saveBitmap(bitmap, file) && BitmapUtil.addImageToGallery(activity, file);
        ToastUtils.showToastWithGravity(saved ? R.string.pbn_toast_img_saved : R.string.pbn_toast_img_save_failed,
                Gravity.CENTER);
    }

    /**
     * Shares bitmap through the share sheet; the saved file takes fileSuffix in its name. A share
     * that starts counts as a SHARE event for achievements. id names the picture in the log.
     */
    public static void shareBitmap(Activity activity, View view, Bitmap bitmap, String id, String fileSuffix) {
        if (!isUsable(activity, view)) {
            return;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            ToastUtils.showToast(R.string.pbn_toast_share_failed);
            return;
        }
        ShareUtils.share(activity, fileSuffix, bitmap, new ShareUtils.ShareCallback() {
            @Override
            public void onStart() {
                Logger.d("ImageSaver", "share start " + id);
            }

            @Override
            public void onSuccess(Uri uri) {
                Logger.d("ImageSaver", "share saved " + id + " uri: " + uri);
            }

            @Override
            public void onComplete(boolean success, Exception error) {
                if (success) {
                    AchieveManager.getInstance().onEvent(AchieveEventData.AchieveEvent.SHARE, (AchieveEventData) null);
                } else {
                    ToastUtils.showToast(R.string.pbn_toast_share_failed);
                }
            }
        });
    }

    /**
     * Loads the picture at url, kept on disk as jigsaw-v1/&lt;id&gt;.png: the cached file when it
     * decodes, otherwise a fresh download. Emits one item, new Result&lt;&gt;(bitmap), or
     * Result.FAILED (compared by identity) when nothing could be loaded. Runs on the subscribing
     * thread.
     */
    @SuppressWarnings("unchecked")
    public static Observable<Result<Bitmap>> loadImage(String id, String url) {
        return Observable.fromCallable(() -> {
            if (TextUtils.isEmpty(id)) {
                return (Result<Bitmap>) Result.FAILED;
            }
            File file = ColorCachePaths.jigsawDir(id + ".png");
            Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
            if (bitmap == null && !TextUtils.isEmpty(url) && download(url, file)) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            if (bitmap == null) {
                file.delete();
                return (Result<Bitmap>) Result.FAILED;
            }
            return new Result<>(bitmap);
        });
    }

    /**
     * Downloads url into file through a temporary file, so a broken download never leaves a
     * partial file under the final name.
     */
    static boolean download(String url, File file) {
        File tmp = new File(file.getParentFile(), file.getName() + ".tmp");
        Request request = new Request.Builder().url(url).build();
        try (Response response = client().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                CloseUtils.copy(in, out);
            }
            if (file.exists()) {
                file.delete();
            }
            return tmp.renameTo(file);
        } catch (Exception e) {
            Logger.warn("ImageSaver", "download failed", url, e);
            tmp.delete();
            return false;
        }
    }

    private static synchronized OkHttpClient client() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    private static boolean isUsable(Activity activity, View view) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        return view == null || view.getWindowToken() != null || view.isAttachedToWindow();
    }
}
