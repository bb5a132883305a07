/*
 * Exports a finished artwork by sharing it or saving it to the gallery, and also clears an
 * artwork's stored records or opens its drawing screen. Both export paths first try the cached
 * animated GIF, copying it into the public Pictures "PaintByNumber" folder and registering it with
 * MediaStore. Otherwise they fall back to the thumbnail, decoded and stamped by applyWatermark.
 * savingInProgress blocks overlapping shares until the share callback finishes, while lastSaveTime
 * throttles thumbnail saves. The opening methods act only when the stored context is an Activity.
 */
package com.minovex.business.color.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;

import androidx.core.app.ActivityCompat;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analyze.ClickRecorder;
import com.minovex.analyze.PicHintRecorder;
import com.minovex.analyze.PicTimer;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.ColorPageLauncher;
import com.minovex.common.util.BitmapUtil;
import com.minovex.common.util.CloseUtils;
import com.minovex.common.util.ShareUtils;
import com.minovex.data.observer.ImgChangeBroadcaster;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.FileCopyUtils;
import com.minovex.library.base.ToastUtils;
import com.tapgames.coloringtap.R;

import java.io.File;

public class ImageShareHelper {

    private Context context;

    /**
     * just a simple resident, prevent abuse multi saving
     */
    private boolean savingInProgress;
    /**
     * Set only when a thumbnail save reaches the gallery step, so GIF saves are never throttled.
     */
    private long lastSaveTime;

    public ImageShareHelper(Context context) {
        this.context = context;
    }

    public void shareImage(Activity activity, String imgId) {
        if (activity == null || activity.isFinishing() || savingInProgress) {
            return;
        }
        // The GIF path sends the SHARE event at once and never sets savingInProgress.
        if (shareGifViaIntent(imgId)) {
            AchieveManager.getInstance().onEvent(AchieveEventData.AchieveEvent.SHARE, (AchieveEventData) null);
        }
        else {
            // Null when the thumbnail can't be decoded; then nothing is shared.
            Bitmap bitmap = addWatermarkToFile(activity, ColorCachePaths.thumbFile(imgId).getAbsolutePath());
            if (bitmap == null) {
                return;
            }
            // Raised only once a bitmap exists, so an early return leaves later shares unblocked.
            savingInProgress = true;

            ShareUtils.share(activity, imgId, bitmap, new ShareUtils.ShareCallback() {
                @Override
                public void onStart() {
                    Logger.d("onSaveImageStarted");
                }

                @Override
                public void onSuccess(Uri uri) {
                    Logger.d("onSaveImageFinished uri: " + uri);
                    // A null uri means no image was written, so the lock is released without
                    // waiting for onComplete.
                    if (uri == null)
                        savingInProgress = false;
                }

                @Override
                public void onComplete(boolean success, Exception e) {
                    // The SHARE achievement is recorded only when the share reports success.
                    savingInProgress = false;
                    if (!success) {
                        ToastUtils.showToast(R.string.pbn_toast_share_failed);
                    }
                    else {
                        AchieveManager.getInstance().onEvent(AchieveEventData.AchieveEvent.SHARE, (AchieveEventData) null);
                    }
                }
            });
        }
    }

    protected boolean shareGifViaIntent(String imgId) {
        File gifFile = ColorCachePaths.dynamicGifFile(imgId);
        if (!gifFile.exists())
            return false;
        File parentFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File tempFile = new File(parentFile, "PaintByNumber");
        File targetFile = new File(tempFile, imgId + ".gif");
        // A stale copy is removed so the copy below writes the current GIF.
        if (targetFile.exists())
            targetFile.delete();
        if (FileCopyUtils.copyFile(gifFile, targetFile)) {
            try {
                String filePath = targetFile.getAbsolutePath();
                // Looks up an existing MediaStore row by its file path so its id is reused rather
                // than inserting a duplicate row.
                Cursor cursor = App.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                        new String[]{filePath}, null);
                Uri imgUri = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri baseUri = Uri.parse("content://media/external/images/media");
                    // The cursor is closed in both branches before the URI is built or a row is
                    // inserted.
                    CloseUtils.closeQuietly(cursor);
                    imgUri = Uri.withAppendedPath(baseUri, "" + id);
                }
                else {
                    CloseUtils.closeQuietly(cursor);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    ContentResolver contentResolver = App.getInstance().getContentResolver();
                    imgUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (imgUri != null) {
                    Intent shareIntent = new Intent();
                    // Starting an activity from a context that isn't an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, App.getInstance().getResources().getString(R.string.pbn_title_share));
                    shareIntent.setType("image/gif");
                    context.startActivity(shareIntent);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure returns false, so shareImage falls back to the watermarked
                // thumbnail.
                return false;
            }
        }
        return false;
    }

    public void saveImageToGallery(String imgId) {
        long now = System.currentTimeMillis();
        // Example: a save at 9000 ms stamps lastSaveTime; a call at 10500 ms gives 1500 < 2000 and
        // is dropped.
        if (now - lastSaveTime < 2000) {
            // drop duplication
            return;
        }
        int checkSelfPermission = ActivityCompat.checkSelfPermission(App.getInstance(), "android.permission.WRITE_EXTERNAL_STORAGE");
        // -1 is PackageManager.PERMISSION_DENIED.
        if (-1 == checkSelfPermission) {
            //no permission
            ToastUtils.showToast(R.string.pbn_toast_img_save_failed);
            return;
        }

        File parentFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File tempFile = new File(parentFile, "PaintByNumber");
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }

        File udGifFile = ColorCachePaths.dynamicGifFile(imgId);
        File gifFile = new File(tempFile, imgId + ".gif");
        // If the GIF copy or its gallery insert fails, control falls through to the PNG path
        // below.
        if (udGifFile.exists()) {
            if (gifFile.exists()) {
                gifFile.delete();
            }
            if(FileCopyUtils.copyFile(udGifFile, gifFile)) {
                if (BitmapUtil.addGifToGallery(context, gifFile)) {
                    // with ud gif.
                    ToastUtils.showToastWithGravity(R.string.pbn_toast_img_saved, Gravity.CENTER);
                    return;
                }
            }
        }
        File sourceFile = ColorCachePaths.thumbFile(imgId);
        if (!sourceFile.exists()) {
            ToastUtils.showToast(R.string.pbn_toast_img_save_failed);
            return;
        }

        File file = new File(tempFile, imgId + ".png");
        if (file.exists()) {
            file.delete();
        }

        // Only square thumbnails get a watermark; others are saved unchanged.
        Bitmap resultBitmap = addWatermarkToFile(App.getInstance(), sourceFile.getAbsolutePath());

        CloseUtils.saveBitmap(resultBitmap, file);

        // Stamped before the gallery result is known, so a failed insert still throttles the next
        // attempt.
        lastSaveTime = now;
        if (BitmapUtil.addImageToGallery(context, file)) {
            ToastUtils.showToastWithGravity(R.string.pbn_toast_img_saved, Gravity.CENTER);
        }
        else {
            ToastUtils.showToastWithGravity(R.string.pbn_toast_img_save_failed, Gravity.CENTER);
        }
    }

    public void deleteArtwork(String imgId) {
        // clear record
        PicTimer.clearRecord(context, imgId);
        PicHintRecorder.create().clear(imgId);
        ClickRecorder clickRecorder = new ClickRecorder(imgId);
        clickRecorder.clear();
        // Listeners are told of the change before the stored work data is removed.
        ImgChangeBroadcaster.sendImgChange(context, imgId, 3);

        ColorWorkStore.deleteWorkData(imgId);
    }

    public void openColorDraw(String imgId, String from) {
        // With a context that isn't an Activity, nothing is opened.
        if (context instanceof Activity) {
            ColorPageLauncher.getInstance().open((Activity)context, imgId,
                    (justCreate, progress) -> launchColorDrawAfterReset(imgId, from, justCreate, progress));
        }
    }

    private void launchColorDrawAfterReset(String id, String from, boolean justCreate, boolean newer) {
        // Opens the drawing screen with request code 13; the launcher's flags are not passed on.
        ColorDrawActivity.startForResult((Activity)context, id, from, 13, false);
    }

    public void resetAndOpenColorDraw(String imgId, String from) {
        // Caches and records are cleared before the launcher opens, so the drawing starts from an
        // empty state.
        ColorWorkStore.deleteAllCaches(imgId);

        PicTimer.clearRecord(context, imgId);
        PicHintRecorder.create().clear(imgId);
        ClickRecorder clickRecorder = new ClickRecorder(imgId);
        clickRecorder.clear();

        if (context instanceof Activity) {
            ColorPageLauncher.getInstance().open((Activity)context, imgId,
                    (justCreate, progress) -> launchColorDraw(imgId, from, justCreate, progress));
        }
    }

    private void launchColorDraw(String id, String from, boolean justCreate, boolean newer) {
        ColorDrawActivity.startForResult((Activity)context, id, from, 13, false);
    }

    /**
     * Draws wm at the bottom-right of a new ARGB_8888 bitmap the size of source, inset by the
     * margins; for a 512×512 source, a 96×68 mark and 14 px margins, the mark's top-left is (402,
     * 430).
     */
    public static Bitmap overlayBitmap(Bitmap source, Bitmap wm, int marginRight, int marginBottom) {
        int w = source.getWidth();
        int h = source.getHeight();
        int left = w - wm.getWidth() - marginRight;
        int top = h - wm.getHeight() - marginBottom;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(wm, left, top, null);
        return bitmap;
    }

    /**
     * Stretches to exactly width×height, scaling each axis separately, then recycles sourceBmp, so
     * callers must not touch the input again; null gives null.
     */
    private static Bitmap scaleBitmap(Bitmap sourceBmp, int width, int height) {
        Bitmap result = null;
        if (sourceBmp != null) {
            int sourceHeight = sourceBmp.getHeight();
            int sourceWidth = sourceBmp.getWidth();
            Matrix m = new Matrix();
            m.postScale((float) width / sourceWidth, (float) height / sourceHeight);
            result = Bitmap.createBitmap(sourceBmp, 0, 0, sourceWidth, sourceHeight, m, false);
            if (!sourceBmp.isRecycled()) {
                sourceBmp.recycle();
            }
        }
        return result;
    }

    static Bitmap loadWatermarkBitmap(Context context, int width, int height) {
        Resources res = context.getResources();
        Bitmap wm = BitmapFactory.decodeResource(res, R.drawable.water_mask_2);
        // The decoded size depends on screen density, so rescaling is skipped only on an exact
        // match.
        if (wm.getWidth() != width || wm.getHeight() != height) {
            wm = scaleBitmap(wm, width, height);
        }
        return wm;
    }

    private Bitmap addWatermarkToFile(Context context, String filepath) {
        Bitmap bitmap = BitmapFactory.decodeFile(filepath);
        return applyWatermark(context, bitmap);
    }

    /**
     * Returns null for null input and the same bitmap for non-square input; otherwise returns a
     * new bitmap with the mark drawn in.
     */
    public static Bitmap applyWatermark(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        if (bitmap.getWidth() != bitmap.getHeight()) {
            return bitmap;
        }

        int wmWidth = 96;
        int wmHeight = 68;
        int stroke = 14;
        // Integer division: 1024 gives 2, so the mark is 192×136 with a 28 px margin; 1000 or
        // anything under 1024 keeps the base 96×68 and 14 px.
        int ratio = bitmap.getWidth() / 512;
        if (ratio > 1) {
            wmWidth *= ratio;
            wmHeight *= ratio;
            // Keeps the margin at 14 px per 96 px of mark width, i.e. 14 × ratio.
            stroke = wmWidth * stroke / 96;
        }

        Bitmap wm = loadWatermarkBitmap(context, wmWidth, wmHeight);
        Bitmap resultBitmap = overlayBitmap(bitmap, wm, stroke, stroke);
        return resultBitmap;
    }
}
