package com.minovex.account.sync.remote.user.merge;

import android.os.AsyncTask;

import com.debug.log.Logger;
import com.minovex.account.data.PbnUserData;
import com.minovex.account.sync.BonusSyncManager;
import com.minovex.business.pay.TipCounter;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.entities.BonusImageEntity;
import com.minovex.data.db.entities.BonusLinkEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.ColorImageRepo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merges the signed-in user's server data into the local data, off the main thread:
 * <ul>
 * <li>works by id: the copy with the newer lastModified wins; local works that are newer or
 * unknown to the server are queued for upload;</li>
 * <li>bonus claims and claimed links: the union of both sides (a picture already claimed locally
 * keeps its local claim time);</li>
 * <li>paid hints: the larger count is kept on both sides.</li>
 * </ul>
 * The result is {@link #RESULT_OK}, {@link #RESULT_NO_DATA} or {@link #RESULT_DB_ERROR}. The
 * caller overrides onPostExecute to receive it.
 */
public class MergeUserDataTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "MergeUserDataTask";

    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_DATA = 1;
    public static final int RESULT_DB_ERROR = 2;

    private final PbnUserData userData;

    public MergeUserDataTask(PbnUserData userData) {
        this.userData = userData;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        if (userData == null) {
            return RESULT_NO_DATA;
        }
        List<MyWorkEntity> newerRemote = new ArrayList<>();
        List<String> toUpload = new ArrayList<>();
        try {
            ColorDatabase database = ColorImageRepo.getInstance().getDatabase();
            database.runInTransaction(() -> {
                if (!userData.images.isEmpty()) {
                    database.getImgDao().insertAll(userData.images);
                }
                mergeWorks(newerRemote, toUpload);
                mergeBonus(database);
            });
        } catch (Exception e) {
            Logger.error(TAG, "merge failed: " + e);
            return RESULT_DB_ERROR;
        }

        for (String id : toUpload) {
            BonusSyncManager.getInstance().syncImage(id);
        }
        mergeHints();
        Logger.info(TAG, "merged: " + newerRemote.size() + " works from server, " + toUpload.size()
                + " to upload, " + userData.bonusClaims.size() + " bonus claims");
        return RESULT_OK;
    }

    /**
     * Runs inside the transaction. Server works replace older or missing local ones one by one, so
     * the work backup keeps its other entries.
     */
    private void mergeWorks(List<MyWorkEntity> newerRemote, List<String> toUpload) {
        Map<String, MyWorkEntity> local = new HashMap<>();
        List<MyWorkEntity> localWorks = ColorImageRepo.getInstance().getDatabase().myWorkDao().getAll();
        if (localWorks != null) {
            for (MyWorkEntity work : localWorks) {
                if (work != null && work.getId() != null) {
                    local.put(work.getId(), work);
                }
            }
        }
        Set<String> remoteIds = new HashSet<>();
        for (MyWorkEntity remote : userData.works) {
            remoteIds.add(remote.getId());
            MyWorkEntity mine = local.get(remote.getId());
            if (mine == null || remote.getLastModified() > mine.getLastModified()) {
                newerRemote.add(remote);
            } else if (mine.getLastModified() > remote.getLastModified()) {
                toUpload.add(mine.getId());
            }
        }
        for (String id : local.keySet()) {
            if (!remoteIds.contains(id)) {
                toUpload.add(id);
            }
        }
        for (MyWorkEntity work : newerRemote) {
            LocalDataModel.INSTANCE.insert(work);
        }
    }

    /**
     * Runs inside the transaction. Only claims and links the device lacks are written.
     */
    private void mergeBonus(ColorDatabase database) {
        Set<String> claimed = new HashSet<>();
        List<BonusImageEntity> localClaims = database.getBonusDao().getAllBonusImgs();
        if (localClaims != null) {
            for (BonusImageEntity claim : localClaims) {
                claimed.add(claim.getImgId());
            }
        }
        List<BonusImageEntity> newClaims = new ArrayList<>();
        for (BonusImageEntity claim : userData.bonusClaims) {
            if (claimed.add(claim.getImgId())) {
                newClaims.add(claim);
            }
        }
        if (!newClaims.isEmpty()) {
            database.getBonusDao().insertBonusImgs(newClaims);
        }

        Set<String> links = new HashSet<>();
        List<String> localLinks = database.getBonusDao().getLinkIds();
        if (localLinks != null) {
            links.addAll(localLinks);
        }
        List<BonusLinkEntity> newLinks = new ArrayList<>();
        for (String linkId : userData.bonusLinkIds) {
            if (links.add(linkId)) {
                BonusLinkEntity link = new BonusLinkEntity();
                link.setLinkId(linkId);
                newLinks.add(link);
            }
        }
        if (!newLinks.isEmpty()) {
            database.getBonusDao().insertLinkIds(newLinks);
        }
    }

    private void mergeHints() {
        int local = TipCounter.getPaidTipCount();
        if (userData.paidHints > local) {
            // Already on the server, so not uploaded again.
            TipCounter.addTips(userData.paidHints - local, false);
        } else if (local > userData.paidHints) {
            BonusSyncManager.getInstance().syncPaidTipCount(local);
        }
    }
}
