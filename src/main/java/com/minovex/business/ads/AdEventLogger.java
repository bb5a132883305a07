/*
 * Holds analytics log templates per ad event type and sends them when that event fires. addEntry
 * appends category, action and label templates under an event type. sendLog expands %p to the ad
 * id and %s to the event value in each field, then appends a channel suffix taken from the SDK
 * placements string to the label. It logs the result and passes it to report, which forwards to
 * Analytics only when the mode is not 1.
 */
package com.minovex.business.ads;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.common.analyze.Analytics;
import com.minovex.library.base.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AdEventLogger {

    private String adId = "";
    private int analyticsMode = 0;
    private String categoryPrefix = "";
    /**
     * Templates per event type, sent in insertion order. sendLog ignores an event type that has no
     * entries.
     */
    private HashMap<ADLogEventType, ArrayList<LogEntry>> entries = new HashMap<>();

    public class LogEntry {
        public String category;
        public String action;
        public String label;

        public LogEntry(String category, String action, String label) {
            // Each part that StringUtils.isEmpty accepts is stored as an empty string.
            this.category = StringUtils.isEmpty(category) ? "" : category;
            this.action = StringUtils.isEmpty(action) ? "" : action;
            this.label = StringUtils.isEmpty(label) ? "" : label;
        }
    }

    public AdEventLogger(String id, int analyticsMode, String categoryPrefix) {
        this.adId = id;
        this.analyticsMode = analyticsMode;
        this.categoryPrefix = categoryPrefix;
    }

    public AdEventLogger addEntry(ADLogEventType eventType, String action, String label) {
        return addEntry(eventType, new LogEntry(categoryPrefix, action, label));
    }

    public AdEventLogger addEntry(ADLogEventType eventType, LogEntry entry) {
        ArrayList<LogEntry> logEntries = entries.get(eventType);
        if (logEntries == null) {
            logEntries = new ArrayList<>();
            entries.put(eventType, logEntries);
        }

        logEntries.add(entry);
        return this;
    }

    boolean enabled = false;

    // %s 用于替换值
    // %p 用于替换 adId
    public void sendLog(ADLogEventType eventType, String value) {
        if (!entries.containsKey(eventType)) {
            return;
        }

        ArrayList<LogEntry> logs = entries.get(eventType);
        String suffix = getChannelSuffix();
        for (LogEntry entry : logs) {
            String category = entry.category;
            String action = entry.action;
            String label = entry.label;
            category = replacePlaceholders(category, value);
            action = replacePlaceholders(action, value);
            label = replacePlaceholders(label, value);
            label += suffix;
            AdLog.log("[adui]send log: category:" + category + ", action: " + action+ ", lable: " + label);
            report(analyticsMode, category, action, label);
        }
    }

    /**
     * sendLog passes the logger's mode here, which is the handler's ad type (see
     * BaseAdHandler.getLogger). Code 1 sends nothing.
     */
    public static void report(int code, String category, String action, String label) {
        if (code != 1) {
            Analytics.trackEvent(category, action, label);
        }
    }

    /**
     * %p is replaced before %s, so a %p inside the value stays literal. For example, "show_%p_%s"
     * with id inter01 and value abc gives "show_inter01_abc".
     */
    private String replacePlaceholders(String src, String value) {
        if (src.indexOf("%p") >= 0) {
            src = src.replace("%p", adId);
        }
        if (src.indexOf("%s") >= 0) {
            src = src.replace("%s", value);
        }
        return src;
    }

    /**
     * Returns the placements string from its first underscore on; for example, "gp_cn" gives
     * "_cn". With no underscore, or one at index 0, the suffix is empty.
     */
    private String getChannelSuffix() {
        String placementId = AdSdkManager.getPlacements();

        int position = placementId.indexOf("_");
        if (position > 0) {
            return placementId.substring(position);
        }

        return "";
    }
}
