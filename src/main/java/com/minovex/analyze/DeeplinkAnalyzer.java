/*
 * Tracks each deeplink claim id through a funnel of analytics events and records what the claim
 * granted. Claimed ids are persisted in preferences under "dplnk_claimed_set". The reportDeeplink
 * methods log only while an id is absent from that set. The three claim methods add the id, log a
 * claim event and queue an AnalyzeRecord insert on ColorImageRepo.executor. Later,
 * reportDeeplinkAsync and claimWithRecord read such a record and choose the event from its type,
 * so a claimed id produces only record-based events.
 */
package com.minovex.analyze;

import com.minovex.common.util.Result;
import com.minovex.data.db.dao.DraftDao;
import com.minovex.data.db.entities.AnalyzeRecord;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.PrefUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class DeeplinkAnalyzer {

    /**
     * Each reportDeeplink method does nothing for a claimed id; they differ only in which DeepLink
     * event they log.
     */
    public static void reportDeeplinkStart(String claimId) {
        if (!isClaimed(claimId)) {
            PbnAnalyze.DeepLink.logShowBonus(claimId);
        }
    }

    public static void reportDeeplinkFinish(String claimId) {
        if (!isClaimed(claimId)) {
            PbnAnalyze.DeepLink.logShowColoring(claimId);
        }
    }

    public static void reportDeeplinkClaim(String claimId) {
        if (!isClaimed(claimId)) {
            PbnAnalyze.DeepLink.logShowHints(claimId);
        }
    }

    public static void reportDeeplinkPay(String claimId) {
        if (!isClaimed(claimId)) {
            PbnAnalyze.DeepLink.logLoadErrorBonus(claimId);
        }
    }

    public static void reportDeeplinkShare(String claimId) {
        if (!isClaimed(claimId)) {
            PbnAnalyze.DeepLink.logLoadErrorHints(claimId);
        }
    }

    public static void reportDeeplinkLoad(String claimId) {
        if (!isClaimed(claimId)) {
            PbnAnalyze.DeepLink.logLoadErrorColoring(claimId);
        }
    }

    /**
     * The id is marked synchronously before the insert is queued, so a repeat call with the same
     * id returns at once even if the database write has not run yet. An empty list still marks and
     * logs but inserts no rows.
     */
    public static void saveClaimedPictures(String claimId, List<String> pictures) {
        if (!isClaimed(claimId)) {
            markClaimed(claimId);
            PbnAnalyze.DeepLink.logClaimBonus(claimId);
            ColorImageRepo.executor.submit(() -> insertPictureTags(pictures, claimId));
        }
    }

    /**
     * Runs on ColorImageRepo.executor and writes one row per picture, all with the same claim id.
     */
    private static void insertPictureTags(List<String> pictures, String claimId) {
        DraftDao dao = ColorImageRepo.getInstance().getDatabase().draftDao();
        for (String picture : pictures) {
            AnalyzeRecord record = new AnalyzeRecord();
            record.setPicId(picture);
            record.setClaimId(claimId);
            // Type 1 marks a picture-list claim; type 2 comes from claimDeeplinkKey and type 3
            // from claimWithPicture. reportRecordResult and claimWithRecord act on 1 and 3 only.
            record.setType(1);
            dao.insert(record);
        }
    }

    /**
     * Single-picture form of saveClaimedPictures; its record is stored with type 3.
     */
    public static void claimWithPicture(String claimId, String picture) {
        if (!isClaimed(claimId)) {
            markClaimed(claimId);
            PbnAnalyze.DeepLink.logClaimColoring(claimId);
            ColorImageRepo.executor.submit(() -> insertPictureRecord(picture, claimId));
        }
    }

    private static void insertPictureRecord(String picture, String claimId) {
        DraftDao dao = ColorImageRepo.getInstance().getDatabase().draftDao();
        AnalyzeRecord record = new AnalyzeRecord();
        record.setPicId(picture);
        record.setClaimId(claimId);
        record.setType(3);
        dao.insert(record);
    }

    /**
     * Claim without a picture: the record has a null picture id and type 2.
     */
    public static void claimDeeplinkKey(String claimId) {
        if (!isClaimed(claimId)) {
            markClaimed(claimId);
            PbnAnalyze.DeepLink.logClaimHint(claimId);
            ColorImageRepo.executor.submit(() -> insertClaimRecord(claimId));
        }
    }

    private static void insertClaimRecord(String claimId) {
        DraftDao dao = ColorImageRepo.getInstance().getDatabase().draftDao();
        AnalyzeRecord record = new AnalyzeRecord();
        record.setPicId(null);
        record.setClaimId(claimId);
        record.setType(2);
        dao.insert(record);
    }

    public static void reportDeeplinkAsync(String claimId) {
        // The query runs on ColorImageRepo.executor, where the inserts also run, and the result is
        // handled on the io scheduler. Nothing is returned to the caller.
        Observable
                .fromCallable(() -> queryClaimRecord(claimId))
                .subscribeOn(Schedulers.from(ColorImageRepo.executor))
                .observeOn(Schedulers.io())
                .doOnNext(analyzeRecordResult -> reportRecordResult(claimId, analyzeRecordResult))
                .subscribe();
    }

    /**
     * Only the first row for the id is used. A missing row becomes Result.empty(), because
     * RxJava's fromCallable cannot emit null.
     */
    private static Result<AnalyzeRecord> queryClaimRecord(String claimId) throws Exception {
        List<AnalyzeRecord> list = ColorImageRepo.getInstance().getDatabase().draftDao().query(claimId);
        AnalyzeRecord record = list.isEmpty() ? null : list.get(0);
        return record == null ? Result.empty() : new Result<>(record);
    }

    /**
     * An empty result logs nothing, and only type 1 and type 3 records pick an event.
     */
    private static void reportRecordResult(String claimId, Result<AnalyzeRecord> analyzeRecordResult) throws Exception {
        if (!analyzeRecordResult.isEmpty()) {
            AnalyzeRecord record = analyzeRecordResult.value;
            if (record.getType() == 1) {
                PbnAnalyze.DeepLink.logStartColoringBonus(claimId);
            } else if (record.getType() == 3) {
                PbnAnalyze.DeepLink.logStartColoringColoring(claimId);
            }
        }
    }

    /**
     * Synchronous counterpart for a record the caller already holds. It does not consult the
     * claimed set, and a null record logs nothing.
     */
    public static void claimWithRecord(String id, AnalyzeRecord record) {
        if (record != null) {
            if (record.getType() == 1) {
                PbnAnalyze.DeepLink.logFinishBonus(id);
            } else if (record.getType() == 3) {
                PbnAnalyze.DeepLink.logFinishColoring(id);
            }
        }
    }

    /**
     * A missing set, meaning nothing has ever been claimed, counts as not claimed.
     */
    public static boolean isClaimed(String claimId) {
        Set<String> set = claimedSet();
        return set != null && set.contains(claimId);
    }

    /**
     * Read-modify-write of the whole stored set: it is loaded, the id added and the set written
     * back under the same key. On the first claim a new one-slot set is created.
     */
    private static void markClaimed(String claimId) {
        Set<String> set = claimedSet();
        if (set == null) {
            set = new HashSet<>(1);
        }
        set.add(claimId);
        PrefUtils.putStringSet("dplnk_claimed_set", set);
    }

    private static Set<String> claimedSet() {
        return PrefUtils.getStringSet("dplnk_claimed_set");
    }
}
