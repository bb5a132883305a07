/*
 * Broadcasts changes in the signed-in cloud user to listeners inside the app. Subclasses override
 * the empty callback methods they need, then call register or registerWithUpload, and call
 * unregister when they are done. Each action string handled here matches one that ColorUserManager
 * sends through the same LocalBroadcastManager.
 */
package com.minovex.account.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Keeps at most one registered receiver per instance; the receiver field is non-null exactly
 * between a registration attempt and unregister.
 */
public abstract class CloudUserReceiver {

    private BroadcastReceiver receiver;
    private final Context context;

    public CloudUserReceiver(Context context) {
        this.context = context;
    }

    public void register() {
        registerWithUpload(false);
    }

    /**
     * Calling this again while a receiver is held does nothing, even with a different flag, so to
     * change the upload setting call unregister first.
     */
    public void registerWithUpload(boolean registerUploadAction) {
        if (receiver != null) {
            return;
        }

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("action_cloud_user_changed".equals(action)) {
                    // The uid is read from preferences when the broadcast arrives, not from the
                    // intent, so it is whatever ColorUserManager stored last, and null after a
                    // logout.
                    onUserChanged(ColorUserManager.getUserId());
                } else if ("action_cloud_user_sync_done".equals(action)) {
                    onSyncDone();
                } else if ("action_cloud_user_expired".equals(action)) {
                    onUserExpired();
                } else if (registerUploadAction && "action_cloud_user_uploaded".equals(action)) {
                    onDataUploaded();
                } else if ("action_cloud_user_deleted".equals(action)) {
                    onUserDeleted();
                }
            }
        };
        IntentFilter f = new IntentFilter();
        f.addAction("action_cloud_user_changed");
        f.addAction("action_cloud_user_sync_done");
        f.addAction("action_cloud_user_expired");
        f.addAction("action_cloud_user_deleted");
        if (registerUploadAction) {
            f.addAction("action_cloud_user_uploaded");
        }
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, f);
        } catch (Exception e) {
            // registration failures are ignored
        }
    }

    public void unregister() {
        if (receiver != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            } catch (Exception e) {
                // unregistration failures are ignored
            }
            // Clearing the field is what allows a later register call to attach a new receiver.
            receiver = null;
        }
    }

    protected void onSyncDone() {

    }

    protected void onUserChanged(String uid) {

    }

    protected void onUserDeleted() {

    }

    protected void onDataUploaded() {

    }

    protected void onUserExpired() {

    }
}
