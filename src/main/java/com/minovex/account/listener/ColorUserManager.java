/*
 * Stores the cloud user's id, name, avatar and last sync time in preferences, and announces
 * changes as local broadcasts that CloudUserReceiver turns into callbacks. Expiry checks go
 * through UserExpireChecker: checkUserExpired uses its throttled fire-and-forget request, and
 * syncAnalyzeState uses the callback form to log a login state for analytics. A null stored id
 * means no user is signed in, and most methods here do nothing or report logged out in that case.
 */
package com.minovex.account.listener;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.library.base.PrefUtils;
import com.minovex.restful.bean.CloudUser;

public class ColorUserManager {
    public static String getUserId() {
        return PrefUtils.getString("cloud_user_id", null);
    }

    public static long getLastSyncTime() {
        return PrefUtils.getLong("cloud_user_last_sync", 0L);
    }

    public static String getUserAvatar() {
        return PrefUtils.getString("cloud_user_info_avatar");
    }

    public static String getUserName() {
        return PrefUtils.getString("cloud_user_info_name");
    }

    /**
     * Only a change of id counts. If the stored id is "a" and u also has id "a", nothing is
     * written, so a new name, avatar or sync time for the same user is not saved. Passing null
     * while a user is stored clears all fields and broadcasts the change.
     */
    public static void updateUser(long lastSyncTime, CloudUser u) {
        // first check id
        String cUid = getUserId();
        String nUid = u == null ? null : u.getId();
        if (TextUtils.equals(cUid, nUid)) {
            return;
        }

        PrefUtils.putString("cloud_user_id", nUid);
        PrefUtils.putLong("cloud_user_last_sync", lastSyncTime);
        if (u != null) {
            PrefUtils.putString("cloud_user_info_name", u.getName());
            PrefUtils.putString("cloud_user_info_avatar", u.getAvatar());
        } else {
            // Writing null clears the name and avatar, so the getters return whatever PrefUtils
            // gives for a missing key.
            PrefUtils.putString("cloud_user_info_name", null);
            PrefUtils.putString("cloud_user_info_avatar", null);
        }
        Logger.info("ColorUserManager", "broadcast <UserChanged>");
        Intent i = new Intent("action_cloud_user_changed");
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(i);
    }

    /**
     * Does nothing while signed out, so a sync time cannot be stored without a user.
     */
    public static void setLastSyncTime(long lastSyncTime) {
        if (getUserId() != null) {
            PrefUtils.putLong("cloud_user_last_sync", lastSyncTime);
        }
    }

    public static void broadcastDataSyncDone() {
        Logger.info("ColorUserManager", "broadcast <DataSyncDone>");
        Intent i = new Intent("action_cloud_user_sync_done");
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(i);
    }

    public static void broadcastDataDeleted() {
        Logger.info("ColorUserManager", "broadcast <DataDelete>");
        Intent i = new Intent("action_cloud_user_deleted");
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(i);
    }

    public static void broadcastDataUploaded() {
        Logger.info("ColorUserManager", "broadcast <DataUploaded>");
        Intent i = new Intent("action_cloud_user_uploaded");
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(i);
    }

    /**
     * Listeners get the expired broadcast first. updateUser(0, null) then clears the stored user
     * and sends a user-changed broadcast as well, because the stored id is non-null here.
     */
    public static void handleUserExpired() {
        Logger.info("ColorUserManager", "handleUserExpired");
        String userId = getUserId();
        if (userId != null) {
            Logger.info("ColorUserManager", "broadcast <UserExpired>");
            Intent i = new Intent("action_cloud_user_expired");
            LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(i);
            ColorUserManager.updateUser(0, null);
        } else {
            Logger.warn("ColorUserManager", "none user login");
        }
    }

    /**
     * Gives no result. The request is skipped while another is running or within 10 s of the last
     * one finishing.
     */
    public static void checkUserExpired() {
        String userId = getUserId();
        if (userId == null) {
            return;
        }
        UserExpireChecker.check();
    }

    public static void syncAnalyzeState() {
        String userId = getUserId();
        if (userId == null) {
            PbnAnalyze.UserStatus.logLoginState(false);
            return;
        }
        // only an authorization error (401) reports the user as logged out
        Runnable enableAnalyze = () -> enableAnalyze();
        Runnable disableAnalyze = () -> disableAnalyze();
        // Success and permanent failure both log the user as signed in. These callbacks run when
        // the HTTP response or failure arrives, not before this method returns.
        UserExpireChecker.checkForResult(enableAnalyze, enableAnalyze, disableAnalyze);
    }

    private static void enableAnalyze() {
        PbnAnalyze.UserStatus.logLoginState(true);
    }

    private static void disableAnalyze() {
        PbnAnalyze.UserStatus.logLoginState(false);
    }

}
