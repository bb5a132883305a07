/*
 * Runs each action queued by NotifyReceiver on a single worker thread, where NightNotifier's
 * blocking image download is allowed, and stops itself once the queue is empty. On Android O and
 * later it moves itself to the foreground as soon as it is created, as startForegroundService
 * requires, and drops that foreground notification when destroyed.
 */
package com.minovex.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tapgames.coloringtap.R;
import com.debug.log.Logger;

public class NotifyService extends IntentService {
    public NotifyService() {
        super("NotifyService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses channel "notifyService" and notification id 2, separate from the night
        // notification's "nightly" channel and id 1002, so neither replaces the other. Without a
        // NotificationManager, startForeground is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "notifyService";
            NotificationChannel channel = new NotificationChannel(channelId, "NotifyService", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
                Notification notification = new Notification.Builder(this, channelId)
                        .setContentText("Coloring Tap")
                        .setSmallIcon(R.drawable.ic_notify)
                        .build();
                startForeground(2, notification);
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true removes the foreground notification when the service stops.
        stopForeground(true);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent or an empty action is ignored, and the service moves on to the next queued
        // intent.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            // notifyNoon is only logged; no notification is built for it.
            case "notifyNoon":
                Logger.debug("NotifyService", "onHandleIntent notifyNoon");
                break;
            case "notifyNight":
                Logger.debug("NotifyService", "onHandleIntent notifyNight");
                // The imgUrl extra may be null; scheduleNightNotify then skips the download and
                // posts with the launcher icon.
                NightNotifier.scheduleNightNotify(this, intent.getStringExtra("imgUrl"));
                break;
            default:
                break;
        }
    }
}
