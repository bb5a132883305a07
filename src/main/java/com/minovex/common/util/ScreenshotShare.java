/*
 * Shares a snapshot of a view. shareView draws the view into a bitmap, writes it as a JPEG to the
 * external cache folder and starts an ACTION_SEND intent with that file. Drawing and writing run
 * on the RxJava io scheduler, and the intent starts on the main thread. Earlier share files in the
 * cache folder are deleted before each new one is written.
 */
package com.minovex.common.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;

/**
 * 分享工具类
 *
 */
public class ScreenshotShare {

    /**
     * The returned Disposable lets the caller stop the chain, for example when the screen showing
     * the view goes away.
     */
    public static Disposable shareView(View targetView) {
        Context context = targetView.getContext();
        // A file that does not exist after writing is filtered out, so no intent starts;
        // exceptions anywhere in the chain end in handleError.
        return Observable.just(targetView)
                .map((view -> drawView(targetView, view)))
                .map((b) -> saveToCache(context, b))
                .filter(File::exists)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((file) -> {
                            startShareIntent(context, file);
                        },
                        ScreenshotShare::handleError);
    }

    private static Bitmap drawView(View view, View v) throws Exception {
        // Uses the measured size, so the view must have been laid out. RGB_565 has no alpha
        // channel, which is why the background or a white fill is painted before the view itself.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        Drawable backgroundDrawable = view.getBackground();
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    private static File saveToCache(Context context, Bitmap bitmap) throws Exception {
        File cacheDir = context.getExternalCacheDir();
        // Runs before the new file is created, so it only removes earlier shares.
        clearOldShares(cacheDir);
        // The timestamp gives each share a distinct name that still matches the share and .jpg
        // filter in clearOldShares.
        File file = new File(cacheDir, "share_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
        } catch (Exception e) {
        }
        return file;
    }

    private static void startShareIntent(Context context, File file) throws Exception {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.tapgames.coloringtap.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        Intent intent = new Intent();
        // The read grant lets the receiving app open the content URI, and NEW_TASK allows starting
        // from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, "分享");
        intent.setType("image/*");
        context.startActivity(intent);
    }

    public static void clearOldShares(File dir) {
        if(!dir.exists()){
            return;
        }
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                // Matches names that begin with share and contain .jpg after the first character,
                // such as share_123.jpg.
                return name.startsWith("share") && name.indexOf(".jpg") > 0;
            }
        });
        for(File subFile : files){
            subFile.delete();
        }
    }

    private static void handleError(Throwable error) throws Exception {
    }

}
