/*
 * Carries image and work change notifications inside the app over LocalBroadcastManager. The
 * static send methods post an intent on a single action. An instance wraps a receiver that, once
 * registered, reads the extras and calls onWorkChanged when a MyWorkEntity is attached, or
 * onImgChanged otherwise. Subclasses override those two hooks and should pair each register with
 * an unregister.
 */
package com.minovex.data.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.minovex.data.db.entities.MyWorkEntity;

/**
 *  通知图片变更
 */
public abstract class ImgChangeBroadcaster {

    /**
     * Both kinds of notification share this action; the receiver tells them apart by the data
     * extra.
     */
    private static final String ACTION_IMG_CHANGED = "action_color_by_number_img_change";


    public static void sendImgChange(Context context, String id, int mode, String quotes){
        Intent intent = new Intent();
        intent.setAction(ACTION_IMG_CHANGED);
        intent.putExtra("id", id);
        intent.putExtra("mode", mode);
        intent.putExtra("quotes", quotes);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendImgChange(Context context, String id, int mode){
        sendImgChange(context, id, mode, null);
    }

    /**
     * Sends no mode or quotes, so the receiver takes the work branch.
     */
    public static void sendWorkChange(Context context, String id, MyWorkEntity work) {
        Intent intent = new Intent();
        intent.setAction(ACTION_IMG_CHANGED);
        intent.putExtra("id", id);
        intent.putExtra("data", work);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private Context context;

    private BroadcastReceiver receiver;
    private boolean registered;

    public ImgChangeBroadcaster(Context context) {
        this.context = context;
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String id = intent.getStringExtra("id");
                MyWorkEntity data = intent.getParcelableExtra("data");
                if (data == null) {
                    // A missing mode extra reads as 0.
                    int mode = intent.getIntExtra("mode", 0);
                    String quotes = intent.getStringExtra("quotes");
                    onImgChanged(id, mode, quotes);
                } else {
                    onWorkChanged(id, data);
                }
            }
        };
    }

    /**
     * Repeated calls do nothing once registered; if registration throws, the exception is
     * swallowed and registered stays false, so a later call can retry.
     */
    public void register() {
        if (registered)
            return;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_IMG_CHANGED);
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
            registered = true;
        } catch (Exception e) {
        }
    }

    public void unregister() {
        // The flag is cleared before unregistering, so register can run again even if
        // unregisterReceiver throws.
        registered = false;
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to image changes.
     */
    protected void onImgChanged(String id, int mode, String quotes) {

    }

    protected void onWorkChanged(String id, MyWorkEntity data) {

    }

}
