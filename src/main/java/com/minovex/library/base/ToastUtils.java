/*
 * Shows short or long toasts through ToastCompat using the application context, discarding any
 * exception so callers never see a failure. The OnMainThread variants post the same call to the
 * main looper, so background threads can use them too.
 */
package com.minovex.library.base;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class ToastUtils {

    /**
     * Posting always queues the runnable on the main looper, even when called from the main
     * thread, so it runs later rather than inline; posting failures are dropped.
     */
    public static void runOnMainThread(Runnable runnable) {
        try {
            new Handler(Looper.getMainLooper()).post(runnable);
        } catch (Exception e) {
        }
    }

    public static void showToast(CharSequence charSequence) {
        try {
            ToastCompat.makeText(AppContext.get(), charSequence, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    public static void showToastOnMainThread(CharSequence charSequence) {
        runOnMainThread(() -> showToastOnUi(charSequence));
    }

    private static void showToastOnUi(CharSequence charSequence) {
        showToast(charSequence);
    }

    public static void showToast(@StringRes int resId) {
        try {
            ToastCompat.makeText(AppContext.get(), resId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    public static void showToastOnMainThread(@StringRes int resId) {
        runOnMainThread(() -> showToastOnUi(resId));
    }

    private static void showToastOnUi(@StringRes int resId) {
        showToast(resId);
    }

    /**
     * The id goes to the int overload of makeText; gravity positions the toast with zero x and y
     * offsets.
     */
    public static void showToastWithGravity(int id, int gravity) {
        try {
            Toast toast = ToastCompat.makeText(AppContext.get(), id, Toast.LENGTH_SHORT);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        } catch (Exception e) {
        }
    }

    public static void showLongToast(CharSequence text) {
        try {
            ToastCompat.makeText(AppContext.get(), text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }


}
