package com.minovex.business.daily.util;

/**
 * An entry of the daily list: the gift (DailyClaimItem), a month title (MonthHeader) or a picture
 * (ImageItem).
 */
public interface DailyListItem {
}
