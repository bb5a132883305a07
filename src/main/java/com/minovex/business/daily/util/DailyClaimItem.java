package com.minovex.business.daily.util;

/**
 * The gift at the top of the daily list. imageItem is the picture it reveals (null while the
 * next picture is unknown). visible: today's gift, still to be opened; claimed: opened, shown
 * sharp; empty: there is no next picture; claimable: a tap opens it now (set by the adapter from
 * the other flags when it binds the cell).
 */
public class DailyClaimItem implements DailyListItem {

    public ImageItem imageItem;

    public boolean visible;

    public boolean claimed;

    public boolean empty;

    public boolean claimable;
}
