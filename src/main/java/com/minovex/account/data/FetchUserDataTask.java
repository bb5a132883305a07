/*
 * Builds a PbnUserData from the server's PaintSummary in passes: first works, then bonus claims,
 * then claimed link ids, and finally the paid hint count. The works and claims passes share one
 * set of picture ids, so each picture is checked against the local ImgDao at most once. A picture
 * missing locally goes into images: a work's picture is fetched from the server, while a claim's
 * picture is built from the claim's own paint info. All database reads and the detail download run
 * on the AsyncTask worker thread.
 */
package com.minovex.account.data;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.debug.log.Logger;
import com.minovex.data.db.ColorDatabase;
import com.minovex.data.db.entities.BonusImageEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.restful.bean.sync.ClaimInfo;
import com.minovex.restful.bean.sync.PaintSummary;
import com.minovex.restful.bean.sync.WorkItem;

import java.util.HashSet;
import java.util.Set;

/**
 * Turns the server's sync summary into local records (PbnUserData) off the main thread. Works
 * whose picture is not stored locally get its details from the server. The caller overrides
 * onPostExecute to receive the result; a null summary gives empty data.
 */
public class FetchUserDataTask extends AsyncTask<Void, Void, PbnUserData> {

    private static final String TAG = "FetchUserDataTask";

    /**
     * Claim times above this are taken as milliseconds; local claims are stored in seconds.
     */
    private static final long MAX_SECONDS = 100000000000L;

    private final PaintSummary summary;

    public FetchUserDataTask(PaintSummary summary) {
        this.summary = summary;
    }

    @Override
    protected PbnUserData doInBackground(Void... voids) {
        PbnUserData data = new PbnUserData();
        if (summary == null) {
            return data;
        }
        ColorDatabase database = ColorImageRepo.getInstance().getDatabase();
        // Holds ids already checked across both loops. When add returns false, the database lookup
        // is skipped, so a picture that is both worked on and claimed enters images once.
        Set<String> imageIds = new HashSet<>();

        WorkItem[] works = summary.getWork();
        if (works != null) {
            for (WorkItem item : works) {
                // Cancellation is checked only in this loop. A cancelled task returns the works
                // gathered so far, without the bonus, link and hint data.
                if (isCancelled()) {
                    return data;
                }
                // Entries with no paint or no paint id are skipped here and in the claims loop.
                if (item == null || item.getPaint() == null || TextUtils.isEmpty(item.getPaint().getId())) {
                    continue;
                }
                MyWorkEntity work = toWork(item);
                data.works.add(work);
                // Every valid work is added to works even when its id repeats; only the picture
                // lookup is deduplicated.
                if (imageIds.add(work.getId()) && database.getImgDao().getById(work.getId()) == null) {
                    Pair<Integer, ImgEntity> detail = ColorImageRepo.getInstance().loadImgDetail(work.getId(), null);
                    // The detail counts only when its code is 0 and it carries an entity.
                    // Otherwise the work is kept, its picture is left out of images, and a warning
                    // is logged.
                    if (detail.first == 0 && detail.second != null) {
                        data.images.add(detail.second);
                    } else {
                        Logger.warn(TAG, "no detail for work " + work.getId() + ", code " + detail.first);
                    }
                }
            }
        }

        ClaimInfo[] claims = summary.getBonus();
        if (claims != null) {
            for (ClaimInfo claim : claims) {
                if (claim == null || claim.getPaint() == null || TextUtils.isEmpty(claim.getPaint().getId())) {
                    continue;
                }
                ClaimInfo.PaintInfo paint = claim.getPaint();
                BonusImageEntity record = new BonusImageEntity();
                record.setImgId(paint.getId());
                long claimTime = claim.getClaimTime();
                // For example, 200000000000 is above MAX_SECONDS and becomes 200000000, while
                // 200000000 is kept as it is.
                record.setClaimTime(claimTime > MAX_SECONDS ? claimTime / 1000 : claimTime);
                data.bonusClaims.add(record);
                if (imageIds.add(paint.getId()) && database.getImgDao().getById(paint.getId()) == null) {
                    // Unlike a work, a claim's missing picture is built from the summary itself,
                    // with no server request.
                    data.images.add(toImage(paint));
                }
            }
        }

        String[] linkIds = summary.getBonusIdList();
        if (linkIds != null) {
            for (String linkId : linkIds) {
                if (!TextUtils.isEmpty(linkId)) {
                    // Empty ids are dropped, but repeated ids are all kept because bonusLinkIds is
                    // a list.
                    data.bonusLinkIds.add(linkId);
                }
            }
        }

        // A negative hint count from the server is stored as 0.
        data.paidHints = Math.max(0, summary.getHint());
        Logger.info(TAG, "fetched " + data.works.size() + " works, " + data.bonusClaims.size() + " bonus, "
                + data.images.size() + " new pictures");
        return data;
    }

    /**
     * state 2 is finished (progress 1000 tenths of a percent); otherwise the first progress value is
     * taken as the progress, clamped to 0..1000.
     */
    private static MyWorkEntity toWork(WorkItem item) {
        WorkItem.PaintRef paint = item.getPaint();
        MyWorkEntity work = new MyWorkEntity();
        work.setId(paint.getId());
        work.setType(paint.getType());
        // A size of "wallpaper" maps to 2; any other value, null included, maps to 1.
        work.setSizeType("wallpaper".equals(paint.getSize()) ? 2 : 1);
        work.setState(item.getState());
        work.setArtifact(item.getArtifact());
        work.setLastModified(item.getLastModified());
        int[] progress = item.getProgress();
        // For example, state 2 with progress {350} stores 1000. Another state with {1200} stores
        // 1000 and with {-5} stores 0. A null or empty array leaves the entity's default progress.
        if (item.getState() == 2) {
            work.setProgress(1000);
        } else if (progress != null && progress.length > 0) {
            work.setProgress(Math.max(0, Math.min(1000, progress[0])));
        }
        return work;
    }

    /**
     * Only id, png, pdf, region and type are copied; other ImgEntity fields keep their defaults.
     */
    private static ImgEntity toImage(ClaimInfo.PaintInfo paint) {
        ImgEntity img = new ImgEntity();
        img.setId(paint.getId());
        img.setPng(paint.getPng());
        img.setPdf(paint.getPdf());
        img.setRegion(paint.getRegion());
        img.setType(paint.getType());
        return img;
    }
}
