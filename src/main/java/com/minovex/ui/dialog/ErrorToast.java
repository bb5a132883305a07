/*
 * Keeps one shared holder for a custom centered toast: showNetworkError inflates an icon-and-text
 * view into the holder and returns it, and the caller then calls show(context) to display it. show
 * cancels whatever toast the holder already had, so at most one of its toasts is visible at a
 * time, and dismissInstance cancels and drops the holder so the next call builds a new one.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tapgames.coloringtap.R;

public class ErrorToast {

    static ErrorToast instance;

    View view;

    Toast toast;

    private static ErrorToast getInstance() {
        if (instance == null) {
            instance = new ErrorToast();
        }
        return instance;
    }

    private void setView(View view) {
        this.view = view;
    }

    /**
     * Relies on a view already set by showNetworkError; the holder itself starts with none.
     */
    public void show(Context context) {
        cancel();

        toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public void cancel() {
        if (this.toast != null) {
            this.toast.cancel();
            toast = null;
        }
    }

    public static void dismissInstance() {
        if (instance == null) {
            return;
        }

        instance.cancel();
        instance = null;
    }

    /**
     * Nothing is displayed here; the returned holder still has to be shown.
     */
    public static ErrorToast showNetworkError(Context context) {
        ErrorToast toast = getInstance();
        View errView = createView(context,
                R.drawable.img_network_error2,
                R.string.pbn_err_library_not_network);

        toast.setView(errView);

        return toast;
    }


    private static View createView(Context context, int bgIconResId, int textResId) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_small, null);

        ImageView bg = view.findViewById(R.id.background);
        bg.setImageResource(bgIconResId);
        // FIT_XY stretches the icon to fill the background view whatever its aspect ratio.
        bg.setScaleType(ImageView.ScaleType.FIT_XY);

        TextView content = view.findViewById(R.id.tv_msg);
        content.setText(context.getText(textResId));

        return view;
    }


}
