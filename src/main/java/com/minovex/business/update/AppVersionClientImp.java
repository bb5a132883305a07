package com.minovex.business.update;

import android.text.TextUtils;

import com.minovex.library.base.PrefUtils;

import java.io.File;

/**
 * The app's side of the version updater: remembers the update package last downloaded (so it can
 * be deleted once installed) and when the new-version dialog was last shown.
 */
public class AppVersionClientImp {

    static final String KEY_LAST_DOWNLOADED = "update_last_downloaded_path";
    static final String KEY_DIALOG_SHOWED = "update_dialog_showed_time";

    public static AppVersionClientImp create() {
        return new AppVersionClientImp();
    }

    /**
     * Path of the last downloaded update package, or null when none is recorded or the file is
     * gone.
     */
    public String getLastDownloadedFilePath() {
        String path = PrefUtils.getString(KEY_LAST_DOWNLOADED, null);
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        return path;
    }

    /**
     * Records that the user has seen (and closed or accepted) the new-version dialog.
     */
    public void setUpdateDialogShowed() {
        PrefUtils.putLong(KEY_DIALOG_SHOWED, System.currentTimeMillis());
    }
}
