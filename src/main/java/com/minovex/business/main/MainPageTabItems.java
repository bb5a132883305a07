package com.minovex.business.main;

/**
 * The main screen's tabs, read from MainTabConfig.tabItems (groups of four: page type, title
 * string, checked icon, normal icon). A position is the index of a group, which is also the
 * pager position and the bottom-bar index.
 */
public class MainPageTabItems {

    public enum MainPageType {
        PageType_Library, PageType_Activity, PageType_Daily, PagetType_MyWorks
    }

    private static final int GROUP = 4;

    public static int getCount() {
        return MainTabConfig.tabItems.length / GROUP;
    }

    /**
     * Null for a position outside the tabs.
     */
    public static MainPageType getPageType(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return (MainPageType) MainTabConfig.tabItems[position * GROUP];
    }

    public static int getTitleRes(int position) {
        return (Integer) MainTabConfig.tabItems[position * GROUP + 1];
    }

    public static int getCheckedIconRes(int position) {
        return (Integer) MainTabConfig.tabItems[position * GROUP + 2];
    }

    public static int getNormalIconRes(int position) {
        return (Integer) MainTabConfig.tabItems[position * GROUP + 3];
    }

    /**
     * Position of the tab with this page type, or -1 when the tabs do not include it.
     */
    public static int indexOf(MainPageType type) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (getPageType(i) == type) {
                return i;
            }
        }
        return -1;
    }
}
