/*
 * A Dexter single-permission listener that shows a Snackbar with an optional action and callback
 * when the permission is denied, and passes the response to an optional listener when it is
 * granted. Instances come only from PermissionSnackbarBuilder, which takes the view and message up
 * front, collects the rest through chained setters, and copies them into the final fields at
 * build.
 */
package com.minovex.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

public class PermissionSnackbarListener extends BasePermissionListener {
    private final View                  view;
    private final String                message;
    private final String                actionText;
    private final View.OnClickListener  actionListener;
    private final Snackbar.Callback     callback;
    private final int                   duration;
    private final PermissionGrantedListener      grantedListener;

    private PermissionSnackbarListener(View view, String message, String actionText, View.OnClickListener actionListener, Snackbar.Callback callback, int duration, PermissionGrantedListener grantedListener) {
        this.view = view;
        this.message = message;
        this.actionText = actionText;
        this.actionListener = actionListener;
        this.callback = callback;
        this.duration = duration;
        this.grantedListener = grantedListener;
    }

    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
        // The base listener runs first, then the optional granted listener.
        super.onPermissionGranted(response);
        if (grantedListener != null) {
            this.grantedListener.onGranted(response);
        }
    }

    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
        super.onPermissionDenied(response);
        Snackbar snackbar;
        // A new Snackbar is made on every denial, anchored to the builder's view and using the
        // builder's duration.
        snackbar = Snackbar.make(view, message, duration);
        // The action appears only when both text and listener are set; setActionText sets both
        // together, so a null text is the only way to get a listener without a button.
        if (actionText != null && actionListener != null) {
            snackbar.setAction(actionText, actionListener);
        }

        if (callback != null) {
            // addCallback() is called only when a callback was supplied.
            snackbar.addCallback(callback);
        }

        snackbar.show();
    }

    public interface PermissionGrantedListener {
        void onGranted(PermissionGrantedResponse response);
    }

    /**
     * view and message are fixed at create time; the other values are optional and may stay null.
     */
    public static class PermissionSnackbarBuilder {
        private final View view;
        private final String message;

        private String                              actionText;
        private View.OnClickListener                actionListener;
        private Snackbar.Callback                   callback;
        /**
         * No setter in this builder changes it, so every snackbar it builds uses LENGTH_LONG.
         */
        private int duration = Snackbar.LENGTH_LONG;
        private PermissionGrantedListener grantedListener;

        private PermissionSnackbarBuilder(View view, String message) {
            this.view = view;
            this.message = message;
        }

        public static PermissionSnackbarBuilder create(View view, String message) {
            return new PermissionSnackbarBuilder(view, message);
        }

        /**
         * The resource is resolved right away through the view's context, so the message is fixed
         * before build.
         */
        public static PermissionSnackbarBuilder create(View view, int resId) {
            String message = view.getContext().getString(resId);
            return new PermissionSnackbarBuilder(view, message);
        }

        public PermissionSnackbarBuilder setActionText(String actionText) {
            this.actionText = actionText;
            // Tapping the action opens this app's system details page, where the user can grant
            // the permission by hand.
            this.actionListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = view.getContext();
                    Intent intent = new Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + context.getPackageName()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK lets startActivity succeed even when the view's context is not an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            };
            return this;
        }

        /**
         * Resolves the string through the view's context, then takes the same path as
         * setActionText, including the settings action.
         */
        public PermissionSnackbarBuilder setActionTextRes(int resId) {
            String actionText = view.getContext().getString(resId);
            return setActionText(actionText);
        }

        public PermissionSnackbarBuilder setCallback(Snackbar.Callback callback) {
            this.callback = callback;
            return this;
        }

        public PermissionSnackbarBuilder setGrantedListener(PermissionGrantedListener grantedListener) {
            this.grantedListener = grantedListener;
            return this;
        }

        /**
         * build may be called more than once; each listener gets the builder's values as they
         * stand at that moment.
         */
        public PermissionSnackbarListener build() {
            return new PermissionSnackbarListener(view, message, actionText, actionListener, callback, duration, grantedListener);
        }

    }
}
