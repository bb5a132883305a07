package com.minovex.business.main;

import com.minovex.common.util.FileHasher;
import com.minovex.library.base.PrefUtils;

/**
 * Remembers which version of the news feed the user last saw: the news tab saves the MD5 (ETag
 * form) of the feed it showed, so a different feed can later be told apart from the one already
 * seen.
 */
public class NewsEtagChecker {

    static final String PREF_ETAG = "news_last_etag";

    public static void saveEtag(String source) {
        if (source == null) {
            return;
        }
        PrefUtils.putString(PREF_ETAG, FileHasher.hash(source));
    }
}
