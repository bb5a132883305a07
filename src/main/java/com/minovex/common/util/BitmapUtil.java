package com.minovex.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class BitmapUtil {

    /**
     * Returns a new mutable ARGB_8888 bitmap of width x height with src stretched over it; src is
     * left untouched, so the result may be drawn on freely. filter smooths the scaling. Returns
     * null for a null or recycled src or a non-positive size.
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, boolean filter) {
        if (src == null || src.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.setScale(width * 1.0f / src.getWidth(), height * 1.0f / src.getHeight());
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        paint.setAntiAlias(filter);
        paint.setDither(filter);
        new Canvas(out).drawBitmap(src, matrix, paint);
        return out;
    }

    /**
     * Draws the laid-out view into a bitmap of its size with its corners rounded by cornerRadius
     * px (0 keeps them square). Returns null when the view has no size yet.
     */
    public static Bitmap captureView(View view, int cornerRadius) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap content = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(content));
        if (cornerRadius <= 0) {
            return content;
        }

        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(content, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, width, height),
                cornerRadius, cornerRadius, paint);
        content.recycle();
        return rounded;
    }

    /**
     * Registers an image file (PNG or JPEG, by extension) with the gallery. See addToGallery.
     */
    public static boolean addImageToGallery(Context context, File file) {
        String name = file == null ? "" : file.getName().toLowerCase();
        String mimeType = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "image/png";
        return addToGallery(context, file, mimeType);
    }

    public static boolean addGifToGallery(Context context, File file) {
        return addToGallery(context, file, "image/gif");
    }

    /**
     * Adds the file to MediaStore so the gallery shows it. From Android 10 the bytes are copied
     * into a new entry under Pictures/<parent folder name>; before that the file is registered at
     * its own path (replacing an older entry for that path) and the media scanner is told about
     * it. Returns true when the entry was created.
     */
    private static boolean addToGallery(Context context, File file, String mimeType) {
        if (context == null || file == null || !file.isFile()) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File parent = file.getParentFile();
                String folder = Environment.DIRECTORY_PICTURES
                        + (parent == null ? "" : "/" + parent.getName());
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                Uri uri = resolver.insert(collection, values);
                if (uri == null) {
                    return false;
                }
                OutputStream out = resolver.openOutputStream(uri);
                if (out == null) {
                    resolver.delete(uri, null, null);
                    return false;
                }
                try {
                    CloseUtils.copy(new FileInputStream(file), out);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                    resolver.delete(uri, null, null);
                    return false;
                }
                ContentValues done = new ContentValues();
                done.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, done, null, null);
                return true;
            } else {
                String path = file.getAbsolutePath();
                resolver.delete(collection, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                values.put(MediaStore.MediaColumns.DATA, path);
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                Uri uri = resolver.insert(collection, values);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                return uri != null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
