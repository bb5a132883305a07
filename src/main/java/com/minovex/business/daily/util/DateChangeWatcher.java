/*
 * Watches for calendar-day changes on behalf of a Fragment and reports the current time once a
 * second. A system date-changed broadcast triggers checkDateChanged, which compares year and day
 * of year with the saved pair and runs onDayChanged when they differ. A CountDownTimer calls
 * notifyTime each second, passing hour, minute and second to the TimeListener. The receiver is
 * attached through the fragment's activity, so register, unregister and stop do nothing while
 * there is none.
 */
package com.minovex.business.daily.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

public class DateChangeWatcher {
  private final TimeListener timeListener;
  private final Fragment fragment;
  /**
   * Year and day of year from the last save; the constructor sets it, so checks start from
   * construction time.
   */
  private int[] lastDate;
  private Runnable onDayChanged;
  private boolean registered;
  private Calendar calendar;
  private CountDownTimer midnightTimer;

  private BroadcastReceiver dateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action == null) {
        return;
      }
      // ACTION_TIME_TICK is in the filter too, but only ACTION_DATE_CHANGED is acted on here.
      switch (action) {
        case Intent.ACTION_DATE_CHANGED:
          checkDateChanged();
          break;
      }
    }
  };

  public DateChangeWatcher(Fragment fragment, Runnable onDayChanged, TimeListener timeListener) {
    this.fragment = fragment;
    this.onDayChanged = onDayChanged;
    this.timeListener = timeListener;
    calendar = Calendar.getInstance();
    saveDate();

    // Ticks each second for one day; onFinish does nothing, so the ticks stop after a day unless
    // register restarts the timer.
    midnightTimer = new CountDownTimer(DateUtils.DAY_IN_MILLIS, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        notifyTime();
      }

      @Override
      public void onFinish() {
      }
    };
  }

  public void saveDate() {
    lastDate = currentDate();
  }

  public void register() {
    Activity activity = fragment.getActivity();
    if (activity == null) {
      return;
    }
    if (!registered) {
      IntentFilter dateFilter = new IntentFilter();
      dateFilter.addAction(Intent.ACTION_DATE_CHANGED);
      dateFilter.addAction(Intent.ACTION_TIME_TICK);
      try {
        activity.registerReceiver(dateReceiver, dateFilter);
        registered = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Cancel followed by start restarts the full-day countdown on every call, even when the
    // receiver was already registered.
    midnightTimer.cancel();
    midnightTimer.start();
  }

  public void unregister() {
    Activity activity = fragment.getActivity();
    if (activity == null) {
      return;
    }
    if (registered) {
      try {
        activity.unregisterReceiver(dateReceiver);
        registered = false;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    midnightTimer.cancel();
  }

  public void stop() {
    Activity activity = fragment.getActivity();
    if (activity == null) {
      return;
    }
    midnightTimer.cancel();
    // Unlike unregister, which clears the flag only on success, stop clears it even when
    // unregistering throws.
    if (registered) {
      try {
        activity.unregisterReceiver(dateReceiver);
      } catch (Exception e) {
        e.printStackTrace();
      }
      registered = false;
    }
  }

  public void checkDateChanged() {
    if (lastDate == null) {
      return;
    }
    int[] lp = currentDate();

    // Comparing both fields catches a year change, such as day 365 becoming day 1. The date is
    // saved before the callback, so a repeated broadcast on the same day does nothing.
    if ((lp[0] != lastDate[0]) || (lp[1] != lastDate[1])) {
      saveDate();
      onDayChanged.run();
    }
  }

  public void notifyTime() {
    calendar.setTimeInMillis(System.currentTimeMillis());
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int min = calendar.get(Calendar.MINUTE);
    int sec = calendar.get(Calendar.SECOND);
    timeListener.onTime(hour, min, sec);
  }

  private static int[] currentDate() {
    Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int doy = calendar.get(Calendar.DAY_OF_YEAR);
    return new int[]{year, doy};
  }

  public interface TimeListener {
    void onTime(int hour, int min, int sec);
  }
}
