/*
 * Schedules a daily alarm at 17:00 and, when it fires, builds and posts the evening notification.
 * scheduleNightAlarm registers a repeating RTC_WAKEUP alarm whose broadcast carries notify_type 1
 * to NotifyReceiver, which starts NotifyService; the service then calls scheduleNightNotify on its
 * worker thread. That method downloads an optional picture, picks weekday-indexed text, and posts
 * notification 1002 on the "nightly" channel, opening SplashActivity above MainActivity. The
 * singleton holds no state, and all notification work is static.
 */
package com.minovex.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.minovex.App;
import com.minovex.GlideApp;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.main.MainActivity;
import com.minovex.business.splash.SplashActivity;
import com.minovex.data.parser.ImgUrlCoder;
import com.minovex.notification.text.NotifyTextHelper;
import com.tapgames.coloringtap.R;
import com.debug.log.Logger;

import java.util.Calendar;
import java.util.concurrent.ExecutionException;

public class NightNotifier {
    private static final String TAG = "a";
    private static final NightNotifier INSTANCE = new NightNotifier();

    private NightNotifier() {
    }

    public static NightNotifier getInstance() {
        return INSTANCE;
    }

    public void scheduleNightAlarm(Context context) {
        // 17 is the hour of day of the first trigger; from then on the alarm repeats daily.
        setRepeatingAlarm(context, 17, 2 * 60 * 60 * 1000);
    }

    public void cancelNightAlarm(Context context) {
    }

    /**
     * Aims the alarm at hour:00:00 local time today, or tomorrow if that moment has passed. For
     * example, called at 18:30 with hour 17, it first fires tomorrow at 17:00 and then every
     * INTERVAL_DAY. It returns silently when there is no AlarmManager.
     */
    private void setRepeatingAlarm(Context context, int hour, int afterMillis) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr == null) {
            return;
        }

        Intent intent = createNightIntent(context);
        // Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // AlarmManager replaces any earlier alarm for it instead of adding another.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // find next time
        if (Calendar.getInstance().after(calendar)) {
            Logger.debug(TAG, "now is after alarm, date+=1");
            // Adding one date keeps the hour fixed and rolls over month and year ends correctly.
            calendar.add(Calendar.DATE, 1);
        }
        long delay = calendar.getTimeInMillis();
        Logger.debug(TAG, "night alarm repeating at " + delay + "---date: " + calendar.toString());
        try {
            // RTC_WAKEUP follows wall-clock time and wakes the device. A scheduling failure is
            // swallowed and leaves no alarm set.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, delay, AlarmManager.INTERVAL_DAY, alarmIntent);
        } catch (Exception e) {
        }

    }

    /**
     * NotifyReceiver reads notify_type 1 as the night notification; setClass makes the broadcast
     * explicit, so only NotifyReceiver gets it.
     */
    private Intent createNightIntent(Context context) {
        Intent intent = new Intent("android.media.action.DISPLAY_PAINT_NOTIFICATION");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("notify_type", 1);
        intent.setClass(context.getApplicationContext(), NotifyReceiver.class);
        return intent;
    }

    /**
     * Runs on NotifyService's worker thread because loadBitmap blocks. It first tries the coded
     * URL with {size} replaced by 200, then the raw URL. A null or empty imgUrl, or two failed
     * loads, leaves bitmap null, and showNightNotify then uses the launcher icon.
     */
    static void scheduleNightNotify(Context context, String imgUrl) {
        Logger.debug(TAG, "scheduleNightNotify");
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            String url = ImgUrlCoder.encode(imgUrl);
            // A null coding result skips straight to the raw URL.
            if (url != null) {
                bitmap = loadBitmap(context, url.replace("{size}", String.valueOf(200)));
            }
            if (bitmap == null) {
                bitmap = loadBitmap(context, imgUrl);
            }
        }
        showNightNotify(context, bitmap);
    }

    @Nullable
    private static Bitmap loadBitmap(Context context, String url) {
        try {
            return GlideApp.with(context)
                    .asBitmap()
                    .load(url)
                    .submit(200, 200)
                    .get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void showNightNotify(Context context, Bitmap bitImg) {
        Logger.debug(TAG, "showNightNotify ");

        // Without a NotificationManager nothing is posted and the analytics event is skipped.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            Logger.e(TAG, "Can't show night notify, because NotificationManager is null");
            return;
        }

        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction("notifyNight");

        // jump into main activity
        Intent parentIntent = new Intent(context, MainActivity.class);
        parentIntent.putExtra("extraTab", 0);

        // The back stack is built bottom to top from MainActivity's declared parents, then
        // MainActivity on tab 0, then SplashActivity with action notifyNight. A tap lands on the
        // splash screen, and Back leads into the main screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(parentIntent);
        stackBuilder.addNextIntent(intent);
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each post.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

        // From Android O a notification on a channel that does not exist is not shown, so the
        // channel is created before posting; creating an existing channel again keeps the user's
        // settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context.getApplicationContext(), "nightly");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "nightly");
        Resources resources = context.getResources();
        String suffix = resources.getString(R.string.pbn_language_flag);
        java.lang.String title;
        java.lang.String content;
        // 0 for Monday through 6 for Sunday; the text helpers use it to pick that day's strings.
        int idx = getWeekdayIndex();

        android.graphics.Bitmap bitId;
        // In app-icon mode the downloaded picture is ignored, and the alternative texts and the
        // launcher icon are used.
        if (NotifyConfig.shouldUseAppIcon()) {
            title = NotifyTextHelper.getAltTitle(suffix, resources, idx);
            content = NotifyTextHelper.getAltContent(suffix, resources, idx);
            bitId = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        } else {
            title = NotifyTextHelper.getTitle(resources, suffix, idx);
            content = NotifyTextHelper.getContent(resources, suffix, idx);
            if (bitImg == null) {
                bitId = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            } else {
                bitId = bitImg;
            }

        }
        // Below Lollipop, the "notifybtn" switch chooses between the custom layout with its button
        // shown and the expanded-text style. From Lollipop on, the custom layout is always used,
        // and the switch only controls whether the button is visible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (ABTestManager.getInstance().isSwitchOn("notifybtn", "off")) {
                buildRemoteNotification(pendingIntent, builder, bitId, title, content,true);
            } else {
                buildStyledNotification(pendingIntent, builder, bitId, title, content);
            }
        } else {
            buildRemoteNotification(pendingIntent, builder, bitId, title, content,ABTestManager.getInstance().isSwitchOn("notifybtn", "off"));
        }
        try {
            // Cancelling id 1002 first removes any earlier night notification, so the new one is
            // posted fresh rather than updated in place. If posting throws, the error is printed
            // and the analytics call is not reached.
            manager.cancel(1002);
            manager.notify(1002, builder.build());

            // tag notify
            PbnAnalyze.runWhenReady(PbnAnalyze.NotifyTags::showAt5pm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The expanded BigTextStyle shows the whole content under the title, and auto-cancel removes
     * the notification when tapped.
     */
    private static void buildStyledNotification(PendingIntent pendingIntent, NotificationCompat.Builder builder, Bitmap bitImg, String title, String content) {
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content).setBigContentTitle(title));
        builder.setContentTitle(title)
                .setTicker("")
                .setContentText(content)
                .setLargeIcon(bitImg)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    /**
     * Uses the custom collapsed view from R.layout.notify in this app's package; title and text
     * are set both in the layout and on the builder.
     */
    private static void buildRemoteNotification(PendingIntent pendingIntent, NotificationCompat.Builder builder, Bitmap bitImg, String title, String content, boolean playBtnStatus) {
        RemoteViews views = new RemoteViews(App.getInstance().getPackageName(), R.layout.notify);
        views.setTextViewText(R.id.tv_title, title);
        views.setTextViewText(R.id.tv_content, content);
        // GONE also frees the button's space instead of leaving a blank gap.
        views.setViewVisibility(R.id.btn_go,playBtnStatus?View.VISIBLE:View.GONE);
        builder.setContent(views)
                .setContentTitle(title)
                .setTicker("")
                .setContentText(content)
                .setLargeIcon(bitImg)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    private static int getWeekdayIndex() {
        Calendar calendar = Calendar.getInstance();
        // Sunday:1, Monday:2, Tuesday:3, Wednesday:4,
        // Thursday:5, Friday:6, Saturday:7
        int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // flat（mon:0 * Wed: 2 * Sat: 5 * Sun: 6）
        return (dayInWeek + 5) % 7;
    }

    /**
     * Uses the app name as the channel label, default importance and private lockscreen
     * visibility. Returns the id, or null without registering when there is no
     * NotificationManager; the caller ignores the result.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static String createNotificationChannel(Context context, String channelId) {
        String channelName = context.getResources().getString(R.string.pbn_app_name);
        NotificationChannel chan = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLightColor(context.getColor(R.color.colorBlue));
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (service == null) {
            return null;
        }
        service.createNotificationChannel(chan);
        return channelId;
    }

}
