/*
 * Receives version callbacks from the updater and keeps the static installPending flag in step
 * with them. onVersionChanged picks a path from oldVer and isAutoInstall, which App fills from
 * whether this is the first open of the day. A new version with no known old version and
 * isAutoInstall true goes through applyUpdateFlags, which clears the flag and may enable marketing
 * tracking. Every other change sets the flag, and onVersionUnchanged clears it.
 */
package com.minovex;

import com.debug.log.Logger;
import com.minovex.analyze.FirstUserTracker;
import com.minovex.analyze.MarketingAnalyze;
import com.minovex.business.color.draw.FtfohTracker;
import com.minovex.business.update.AppVersionClientImp;
import com.ober.updater.Version;
import com.ober.updater.VersionListener;

import java.io.File;

public class AppUpdateListener implements VersionListener {

    /**
     * Static, so it is shared by every listener instance and overwritten by whichever callback
     * runs last.
     */
    public static boolean installPending;

    private final boolean isAutoInstall;

    AppUpdateListener(boolean isAutoInstall) {
        this.isAutoInstall = isAutoInstall;
    }

    @Override
    public void onVersionChanged(Version oldVer, Version newVer) {
        // A null oldVer means no earlier version was known; only in that case does isAutoInstall
        // choose the path.
        if (oldVer == null) {
            if (!isAutoInstall) {
                markPendingInstall(newVer);
            } else {
                applyUpdateFlags(newVer);
            }
        } else {
            markUpdating(oldVer, newVer);
        }

        if ("gp".equals("cn")) {
            String lastDownloadedFilePath = AppVersionClientImp.create().getLastDownloadedFilePath();
            if (lastDownloadedFilePath != null) {
                File file = new File(lastDownloadedFilePath);
                Logger.info("delete update apk file", file, file.delete());
            }
        }
        // Ftfoh tracking is closed only when a previous version existed.
        if (oldVer != null) {
            FtfohTracker.closeFtfoh();
        }
    }

    @Override
    public void onVersionUnchanged(Version ver) {
        installPending = false;
    }

    protected void applyUpdateFlags(Version ver) {
        installPending = false;
        // Version 1.16.0 or later turns on all four marketing trackers. 1.16.0 compares as 0 and
        // qualifies, while 1.15.9 compares below 0 and skips them. The first-user mark is set
        // either way.
        if (ver.compareTo(new Version(1, 16, 0)) >= 0) {
            MarketingAnalyze.DailyActiveMarketing.setEnabled(true);
            MarketingAnalyze.DownloadMarketing.setEnabled(true);
            MarketingAnalyze.FinishMarketing.setEnabled(true);
            MarketingAnalyze.ShareMarketing.setEnabled(true);
        }
        FirstUserTracker.setFirstUser(true);
    }

    protected void markPendingInstall(Version ver) {
        installPending = true;
    }

    protected void markUpdating(Version oldVer, Version newVer) {
        installPending = true;
    }

}
