/*
 * Schedules work aimed at the next 16:58 local time and passes the real work to NightNotifier.
 * scheduleJob gets the delay from getDelayUntilAlarm and registers job id 1 with JobScheduler,
 * requiring charging and any network. It then also schedules the night alarm straight away. When
 * the system later runs the job, onStartJob calls runJob, which schedules the night alarm again
 * from the application context. onStartJob never calls scheduleJob.
 */
package com.minovex.common.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.debug.log.Logger;
import com.minovex.notification.NightNotifier;

import java.util.Calendar;

public class JobSchedulerService extends JobService {

    public static void scheduleJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        // The job id is fixed at 1, so a later scheduleJob call replaces the pending job instead
        // of adding a second one.
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context.getPackageName(), JobSchedulerService.class.getName()))
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setRequiresCharging(true);
        long delayMillis = getDelayUntilAlarm();
        if (delayMillis < 0) {
            return;
        }
        // Below Android N the delay becomes the repeat period. From N on, setMinimumLatency runs
        // the job once, after at least the delay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setPeriodic(delayMillis);
        } else {
            builder.setMinimumLatency(delayMillis);
        }
        try {
            jobScheduler.schedule(builder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The alarm has its own try block, so a failed job registration still lets the alarm be
        // scheduled.
        try {
            NightNotifier.getInstance().scheduleNightAlarm(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Milliseconds from now until the next 16:58:00.
    private static long getDelayUntilAlarm() {
        Calendar targetTime = Calendar.getInstance();
        targetTime.set(Calendar.HOUR_OF_DAY, 16);
        targetTime.set(Calendar.MINUTE, 58);
        targetTime.set(Calendar.SECOND, 0);
        Calendar current = Calendar.getInstance();
        // At 18:00 today's 16:58 has passed, so a day is added and the delay is 22h58m (82,680,000
        // ms). At 10:00 it is 6h58m (25,080,000 ms).
        if (current.after(targetTime)) {
            Logger.debug("JobSchedulerService", "now is after alarm, date+=1");
            targetTime.add(Calendar.DATE, 1);
        }
        return targetTime.getTimeInMillis() - current.getTimeInMillis();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        runJob();
        // Returning false tells the system no work continues in the background, so the job is
        // finished at once.
        return false;
    }

    private void runJob() {
        Logger.info("JobSchedulerService", "do job service");

        NightNotifier.getInstance().scheduleNightAlarm(getApplication());
    }


    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to retry the job after it is stopped.
        return false;
    }
}
