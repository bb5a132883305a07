/*
 * Holds at most one pending deep link in a lazily created, process-wide instance, and turns a URI
 * into DeeplinkData. parseUri accepts only a fixed scheme and host, a supported linktype and a
 * non-empty id parameter. A stored link is read by type: peek leaves it in place, consume clears
 * it only on a match, and a mismatched type leaves it pending.
 */
package com.minovex.business.library.bonus;

import android.net.Uri;
import android.text.TextUtils;

import com.minovex.business.BusinessDefaults;
import com.minovex.data.deeplink.DeeplinkData;

public class DeeplinkManager {
    private static DeeplinkManager instance;
    private DeeplinkData pending;

    private DeeplinkManager() {

    }

    /**
     * Lazy creation takes no lock.
     */
    public static DeeplinkManager getInstance() {
        if (instance == null) {
            instance = new DeeplinkManager();
        }

        return instance;
    }

    public void setPending(DeeplinkData pending) {
        // Replaces any link already pending; passing null clears it.
        this.pending = pending;
    }

    /**
     * Returns and clears the link only when its link type matches (e.g. "bonus"). A mismatch
     * leaves it for another caller. A null type never matches.
     */
    public DeeplinkData consumeIfMatch(String bonusId) {
        if (pending == null || pending.type == null) {
            return null;
        }

        if (pending.type.equals(bonusId)) {
            DeeplinkData ret = pending;
            pending = null;
            return ret;
        }

        return null;
    }

    public DeeplinkData getPending() {
        return pending;
    }


    /**
     * Uses the same matching as consumeIfMatch but leaves the link pending, so a later consume
     * still returns it.
     */
    public DeeplinkData peekIfMatch(String bonusId) {
        if (pending == null || pending.type == null) {
            return null;
        }

        if (pending.type.equals(bonusId)) {
            return pending;
        }

        return null;
    }

    public static DeeplinkData parseUri(Uri uri) {
        // Scheme and host must equal the literals exactly, with case counted; otherwise the result
        // is null.
        String value = uri.getScheme();
        if (value == null || !value.equals("cdlxpbn")) {
            return null;
        }

        value = uri.getHost();
        if (value == null ||!value.equals("paint.bynumber")) {
            return null;
        }

        // Each supported type reads its id from a different key: bonus and hints use linkid, and
        // coloring uses id. For example, linktype=hints&linkid=42 builds data from id 42 and
        // category hints. A category in BusinessDefaults.CATEGORIES that has no case here leaves
        // bonusId null, so the result is null.
        String category = uri.getQueryParameter("linktype");
        if(TextUtils.isEmpty(category)) {
            return null;
        } else if (isSupportedLinkType(category)) {
            String bonusId = null;
            String key;
            switch (category) {
                case "bonus":
                case "hints":
                    key = "linkid";
                    bonusId = uri.getQueryParameter(key);
                    break;
                case "coloring":
                    key = "id";
                    bonusId = uri.getQueryParameter(key);
                    break;
            }

            if (TextUtils.isEmpty(bonusId)) {
                return null;
            }

            DeeplinkData data = new DeeplinkData(bonusId, category);
            return data;
        } else {
            return null;
        }
    }

    /**
     * Linear scan of BusinessDefaults.CATEGORIES using exact string equality; a null or empty
     * category never matches.
     */
    private static boolean isSupportedLinkType(String category) {
        if (TextUtils.isEmpty(category)) {
            return false;
        } else {
            String[] categories = BusinessDefaults.CATEGORIES;
            int count = categories.length;

            for(int i = 0; i < count; ++i) {
                String s = categories[i];
                if (category.equals(s)) {
                    return true;
                }
            }

            return false;
        }
    }
}
