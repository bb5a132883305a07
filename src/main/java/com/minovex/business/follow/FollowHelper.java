/*
 * Stores in preferences whether the follow prompt has been used, creates the follow dialog, and
 * hands the page opening to FacebookShare.checkFacebookState.
 */
package com.minovex.business.follow;

import android.app.Activity;
import android.content.Context;

import com.minovex.common.util.FacebookShare;
import com.minovex.library.base.PrefUtils;

public class FollowHelper {

    /**
     * True until markFollowed stores the flag; a missing key counts as not yet shown.
     */
    public boolean shouldShowFollow() {
        if (!PrefUtils.getBoolean("key_facebook_follow", false)) {
            return true;
        }
        return false;
    }

    public void markFollowed() {
        PrefUtils.putBoolean("key_facebook_follow", true);
    }

    public BaseFollowDialog createDialog(Activity context) {
        return new FollowDialog(context);
    }

    public static void openFacebookPage(Context context, boolean force) {
        FacebookShare.checkFacebookState(context);
    }


}
