package com.minovex.data.repository;

/**
 * Ids of the library categories the app treats specially.
 * <ul>
 * <li>secondary: the jigsaw category. Its pictures get the jigsaw flag in the gallery, and the
 * finish page of such a picture leads back to it.</li>
 * <li>tertiary: the main "new" category, the library's default list. Taps in it are recorded as
 * classify type 2, count-achievements without a category of their own count it, and an
 * achievement without a category opens the library on it.</li>
 * </ul>
 */
public final class ConfigIds {

    static final String SECONDARY_ID = "jigsaw";
    static final String TERTIARY_ID = "new";

    private ConfigIds() {
    }

    /** The jigsaw category id; never null. */
    public static String getSecondaryId() {
        return SECONDARY_ID;
    }

    /** The default ("new") category id; never null. */
    public static String getTertiaryId() {
        return TERTIARY_ID;
    }
}
