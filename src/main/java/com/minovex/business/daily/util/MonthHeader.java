package com.minovex.business.daily.util;

/**
 * Section title of the daily list for one month; month is 0-based (Calendar.MONTH).
 */
public class MonthHeader implements DailyListItem {

    public int month;

    public int year;

    public String title;
}
