/*
 * Builds a flat list for a month-sectioned view by inserting a MonthHeader before each run of
 * ImageItems whose timestamps share a month and year. Titles come from a month_names array loaded
 * once. Input is expected to arrive already grouped by month; nothing here sorts it.
 */
package com.minovex.business.daily.util;

import com.minovex.App;
import com.minovex.crash.CrashReporter;
import com.tapgames.coloringtap.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MonthGrouper {

  private static String[] monthNames;

  /**
   * When the list already ends with an image, the leading source images in that image's month and
   * year are appended without a new header, and groupByMonth adds headers for the rest. An empty
   * list, or one ending in a non-image item, is grouped from scratch.
   */
  public static void appendToMonth(List<ImageItem> source, List<DailyListItem> list) {
    int size = list.size();
    if (size == 0) {
      groupByMonth(source, list);
      return;
    }
    DailyListItem header = list.get(size - 1);
    if (header instanceof ImageItem) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(((ImageItem) header).timestamp);
      int mon = calendar.get(Calendar.MONTH);
      int year = calendar.get(Calendar.YEAR);
      int added = 0;
      for (ImageItem img : source) {
        calendar.setTimeInMillis(img.timestamp);
        int imgMore = calendar.get(Calendar.MONTH);
        int imgYear = calendar.get(Calendar.YEAR);
        if (imgMore != mon || imgYear != year) {
          break;
        }
        added ++;
        list.add(img);
      }
      if (source.size() > added) {
        groupByMonth(source.subList(added, source.size()), list);
      }
    } else {
      groupByMonth(source, list);
    }
  }

  public static MonthHeader createHeader(ImageItem finishedItem) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(finishedItem.timestamp);
    int month = cal.get(Calendar.MONTH);
    int year = cal.get(Calendar.YEAR);
    MonthHeader header = new MonthHeader();
    header.month = month;
    header.year = year;
    header.title = getMonthTitle(year, month);
    return header;
  }

  public static void groupByMonth(List<ImageItem> source, List<DailyListItem> list) {
    if (source == null || source.size() == 0) {
      return;
    }
    Calendar calendar = Calendar.getInstance();

    // The -1 sentinels match no real month, so the first image gets a header. For example,
    // January, January, February gives header, image, image, header, image.
    int mon = -1;
    int year = -1;
    for (ImageItem img : source) {
      calendar.setTimeInMillis(img.timestamp);
      int imgMore = calendar.get(Calendar.MONTH);
      int imgYear = calendar.get(Calendar.YEAR);
      if (imgMore != mon || imgYear != year) {
        MonthHeader header = new MonthHeader();
        header.month = imgMore;
        header.year = imgYear;
        header.title = getMonthTitle(imgYear, imgMore);
        list.add(header);
        mon = imgMore;
        year = imgYear;
      }
      list.add(img);
    }
  }

  private static String getMonthTitle(int year, int mon) {
    if (monthNames == null) {
      monthNames = App.getInstance().getResources()
          .getStringArray(R.array.month_names);
    }
    int monthCnt = monthNames == null ? 0 : monthNames.length;
    // Calendar months are 0-based. If the array is missing or too short, the error is reported and
    // the 1-based number is returned, so month 11 gives "12".
    if (mon >= monthCnt) {
      CrashReporter.reportError(
          "getMonthTitle error for month: " + mon + ", Country: " + Locale.getDefault().getCountry()
              + ", MonthCnt: " + monthCnt, false, true);
      return  (mon % 12 + 1) + "";
    }
    return monthNames[mon];
  }
}
