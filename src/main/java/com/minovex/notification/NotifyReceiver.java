/*
 * Receives alarm broadcasts, turns notify_type into a service action, and hands the work to
 * NotifyService, because a receiver must return quickly and cannot wait on the image download.
 * Only types 1 and 2 pass; every other value is logged and dropped.
 */
package com.minovex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.debug.log.Logger;

/**
 * Notification广播接收器
 */
public class NotifyReceiver extends BroadcastReceiver {
    /**
     * Tagged with NightNotifier's class name rather than this receiver's own.
     */
    private static final String TAG = NightNotifier.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "receive notify broadcast");
        // switch and check
        int notifyType = intent.getIntExtra("notify_type", -1);
        // A missing extra reads as -1 and is dropped here.
        if (notifyType < 0) {
            Logger.debug(TAG, "receive intercepted, because notifyType < 0");
            return;
        }
        boolean unknownType = false;
        String action = "";
        // Type 1 comes from NightNotifier's alarm and becomes notifyNight; 2 becomes notifyNoon.
        switch (notifyType) {
            case 2:
                action = "notifyNoon";
                break;
            case 1:
                action = "notifyNight";
                break;
            default:
                unknownType = true;
                break;
        }
        if (unknownType) {
            Logger.debug(TAG, "receive intercepted, because unknown notifyType");
            return;
        }

        // execute
        Intent intentService = new Intent(context, NotifyService.class);
        intentService.setAction(action);
        // the picture of the notification, when the alarm names one
        intentService.putExtra("imgUrl", intent.getStringExtra("imgUrl"));
        // From Android O the service must be started in the foreground; NotifyService meets that
        // by calling startForeground in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intentService);
        } else {
            context.startService(intentService);
        }
    }

}
