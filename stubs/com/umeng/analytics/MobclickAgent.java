// Stand-in for the Umeng analytics SDK (not served by any registry): events are kept in the static
// list EVENTS for tests to read; nothing is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    /** e.g. "event:share:fb", "object:share:{k=v}", "value:level:{k=3}:3", "resume", "pause". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static volatile PageMode pageMode = PageMode.AUTO;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add("event:" + eventId + ":" + label);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        EVENTS.add("object:" + eventId + ":" + (map == null ? "{}" : new TreeMap<>(map).toString()));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        EVENTS.add("value:" + eventId + ":" + (map == null ? "{}" : new TreeMap<>(map).toString()) + ":" + value);
    }

    public static void onResume(Context context) {
        EVENTS.add("resume");
    }

    public static void onPause(Context context) {
        EVENTS.add("pause");
    }
}
