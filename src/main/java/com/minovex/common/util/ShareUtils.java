/*
 * Shares a bitmap through an ACTION_SEND intent. The image is saved as a PNG under the public
 * Pictures/PaintByNumber folder and looked up or added in MediaStore to get a content URI. It is
 * then sent either to one fixed target app or to any app that accepts images. On Android 6.0 and
 * up, missing storage permissions stop the flow at a dialog and a permission request, and the
 * caller has to start the share again. In the task path the callback sees onStart, then onSuccess
 * with the URI, then usually onComplete, and a launched intent also sends an achievement SHARE
 * event.
 */
package com.minovex.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.tapgames.coloringtap.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 分享工具类
 *
 */
public class ShareUtils {
    /**
     * onSuccess receives null when saving failed or no save took place; onComplete is skipped when
     * the activity is gone or the type is unknown.
     */
    public interface ShareCallback{
        void onStart();
        void onSuccess(Uri uri);
        void onComplete(boolean success, Exception error);
    }

    public static void share(final Activity activity, final String fileSuffix, final Bitmap bitmap, ShareCallback callback){
        // Shares to any app that accepts images, with an empty subject.
        shareWithType(activity, fileSuffix, "Other", "", bitmap, callback);
    }

    /**
     * Used only on the permission-dialog path, where nothing is saved. It reports a start and a
     * null URI, and no onComplete follows.
     */
    private static void notifyStarted(ShareCallback callback) {
        if(callback != null){
            callback.onStart();
            callback.onSuccess(null);
        }
    }

    public static void shareWithType(final Activity activity, final String fileSuffix, final String type, final String subject, final Bitmap bitmap, ShareCallback callback) {
        /**
         * 前提是分享的图片在系统的公共存储文件夹下
         */
        if (Build.VERSION.SDK_INT >= 23) {
            int storagePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED
                    || readPermission != PackageManager.PERMISSION_GRANTED) {
                // Pressing OK also dismisses the dialog, so this flag keeps the dismiss listener
                // from notifying a second time.
                final AtomicBoolean permissionRequested = new AtomicBoolean(false);
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.pbn_alert_storage_required_share)
                        .setPositiveButton(R.string.pbn_common_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                permissionRequested.set(true);
                                // Uses request code 1. The share itself is not resumed here once
                                // the user grants access.
                                ActivityCompat.requestPermissions(activity, asArray(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1);
                                notifyStarted(callback);
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!permissionRequested.get()) {
                            notifyStarted(callback);
                        }
                    }
                }).show();
                return;
            }
        }

        SaveAndShareTask shareTask = new SaveAndShareTask(activity, type, subject, callback, fileSuffix);
        // The thread-pool executor runs this save in parallel with other AsyncTasks instead of
        // queuing it behind them on the default serial executor.
        shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
    }

    @SafeVarargs
    private static <T> T[] asArray(T... a) {
        return a;
    }

    /**
     * Takes the bitmap as its single execute argument and turns it into a shareable URI. The
     * activity, target type, subject, file suffix and callback are fixed at construction.
     */
    private static class SaveAndShareTask extends AsyncTask<Bitmap, Void, Uri> {
        private Activity activity;
        private String type;
        private String subject;
        private String fileSuffix;
        private Bitmap bitmap;
        private ShareCallback callback;

        SaveAndShareTask(Activity activity, String type, String subject, ShareCallback callback, String fileSuffix) {
            this.activity = activity;
            this.callback = callback;
            this.type = type;
            this.subject = subject;
            this.fileSuffix = fileSuffix;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background save starts.
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        protected void onPostExecute(Uri uri) {
            handleResult(uri);
        }

        @Override
        protected Uri doInBackground(Bitmap... bitmaps) {
            return saveBitmap(bitmaps);
        }

        // 将Bitmap对象保存为PNG文件，并获得文件保存路径对象
        protected Uri saveBitmap(Bitmap... params) {
            bitmap = params[0];
            Uri uri = null;
            File file = null;

            try {
                File photosDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                String photosPath = photosDir.getAbsolutePath();
                File destDir = new File(photosPath, "PaintByNumber");
                if (!destDir.exists() || !destDir.isDirectory()) {
                    destDir.mkdirs();
                }

                // For example, suffix 42 gives share-42.png, and the same suffix always maps to
                // the same file.
                String filename = String.format("share-%s.png", fileSuffix);
                file = new File(destDir, filename);
                // An existing file with that name is reused without being rewritten, so a later
                // bitmap with the same suffix shares the earlier image. A recycled bitmap cannot
                // be compressed and yields null.
                if (!file.exists()) {
                    if (bitmap.isRecycled()) {
                        return null;
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                    }
                }

                String path = file.getAbsolutePath();

                // Looks for a MediaStore row whose DATA column equals the file's absolute path, so
                // an existing content URI is reused rather than a second row added.
                Cursor cursor = App.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID,},
                        MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[]{path}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    Uri baseUri = Uri.parse("content://media/external/images/media");
                    // The row id is appended to the external images base URI to form the content
                    // URI.
                    uri = Uri.withAppendedPath(baseUri, "" + id);
                    CloseUtils.closeQuietly(cursor);
                } else {
                    CloseUtils.closeQuietly(cursor);
                    if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, path);

                        // Without a matching row, the file is registered with only its path.
                        // insert can return null, and handleResult treats that as failure.
                        uri = App.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception, a plain file URI is returned instead of a content URI.
                uri = Uri.fromFile(file);
            }

            return uri;
        }

        protected void handleResult(Uri uri) {
            // onSuccess fires before the activity check, so it is reported even when no intent is
            // started.
            super.onPostExecute(uri);

            if (callback != null) {
                callback.onSuccess(uri);
            }

            // A missing or destroyed activity cannot start the intent; onComplete is not called in
            // this case.
            if (activity == null || activity.isDestroyed()) {
                return;
            }

            if (uri == null) {
                if (callback != null) {
                    callback.onComplete(false, new NullPointerException("NULL URI"));
                }
                return;
            }

            Exception error;
            // Each branch yields null when the intent started, or the exception it caught. An
            // unrecognized type is logged and ends without onComplete.
            switch (type) {
                case "Other":
                    error = shareToOther(activity, uri);
                    break;
                case "Instagram":
                    error = shareToInstagram(activity, uri);
                    break;
                case "Messenger":
                    error = shareToMessenger(activity, uri);
                    break;
                case "Whatsapp":
                    error = shareToWhatsapp(activity, uri);
                    break;
                case "Email":
                    error = shareViaEmail(activity, uri, subject);
                    break;
                case "Facebook":
                    error = shareToFacebook(activity, uri);
                    break;
                default:
                    Logger.log("error type " + type);
                    return;
            }

            if (error == null) {
                // The achievement event counts only launches that threw nothing; what the user
                // then does in the target app is not observed.
                AchieveManager.getInstance().sendEvent(AchieveEventData.AchieveEvent.SHARE, null);
            }
            if (callback != null) {
                callback.onComplete(error == null, error);
            }
        }
    }

    /**
     * Pinned to one package with setPackage, so on a device without that app startActivity throws
     * ActivityNotFoundException. The exception is returned and ends up in onComplete(false, e).
     */
    private static Exception shareToMessenger(Activity activity, Uri uri) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.facebook.orca");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, App.getInstance().getResources().getString(R.string.pbn_title_share));
            intent.setType("image/*");
            activity.startActivity(intent);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

    /**
     * Same pattern as shareToMessenger, with a different target package.
     */
    private static Exception shareToInstagram(Activity activity, Uri uri) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.instagram.android");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, App.getInstance().getResources().getString(R.string.pbn_title_share));
            intent.setType("image/*");
            activity.startActivity(intent);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }


    /**
     * Same pattern as shareToMessenger, with a different target package.
     */
    private static Exception shareToWhatsapp(Activity activity, Uri uri) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, App.getInstance().getResources().getString(R.string.pbn_title_share));
            intent.setType("image/*");
            activity.startActivity(intent);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

    /**
     * Same pattern as shareToMessenger, with a different target package.
     */
    private static Exception shareToFacebook(Activity activity, Uri uri) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.setPackage("com.facebook.katana");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, App.getInstance().getResources().getString(R.string.pbn_title_share));
            intent.setType("image/*");
            activity.startActivity(intent);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

    private static Exception shareToOther(Activity activity, Uri uri) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, App.getInstance().getResources().getString(R.string.pbn_title_share));
            intent.setType("image/*");
            activity.startActivity(intent);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

    //发送邮件
    private static Exception shareViaEmail(Activity activity, Uri uri, String subject) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            // The email path uses a generic binary type and a subject line, with no share text,
            // unlike the image targets.
            intent.setType("application/octet-stream");
            activity.startActivity(intent);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return e;
        }
    }

}
