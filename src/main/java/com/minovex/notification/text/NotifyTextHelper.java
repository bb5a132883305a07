package com.minovex.notification.text;

import android.content.res.Resources;

import com.tapgames.coloringtap.R;

/**
 * Texts of the evening notification: one title and one content per weekday (index 0 is Monday),
 * from string arrays. A language can bring its own arrays named with the language flag as suffix
 * (e.g. notify_night_titles_de); otherwise the default arrays are used.
 */
public class NotifyTextHelper {

    public static String getTitle(Resources res, String suffix, int idx) {
        return pick(res, "notify_night_titles", R.array.notify_night_titles, suffix, idx);
    }

    public static String getContent(Resources res, String suffix, int idx) {
        return pick(res, "notify_night_contents", R.array.notify_night_contents, suffix, idx);
    }

    public static String getAltTitle(String suffix, Resources res, int idx) {
        return pick(res, "notify_night_alt_titles", R.array.notify_night_alt_titles, suffix, idx);
    }

    public static String getAltContent(String suffix, Resources res, int idx) {
        return pick(res, "notify_night_alt_contents", R.array.notify_night_alt_contents, suffix, idx);
    }

    private static String pick(Resources res, String baseName, int defaultId, String suffix, int idx) {
        int id = 0;
        if (suffix != null && !suffix.isEmpty()) {
            id = res.getIdentifier(baseName + "_" + suffix, "array", "com.tapgames.coloringtap");
        }
        if (id == 0) {
            id = defaultId;
        }
        String[] texts = res.getStringArray(id);
        if (texts.length == 0) {
            return "";
        }
        // Wraps around, so an array shorter than a week still gives a text for every day.
        int i = ((idx % texts.length) + texts.length) % texts.length;
        return texts[i];
    }
}
