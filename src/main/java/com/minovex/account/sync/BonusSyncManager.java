package com.minovex.account.sync;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.account.listener.ColorUserManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.BonusImageEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.db.entities.SyncUpTaskEntity;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.data.sync.model.ErrorEvent;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.PrefUtils;
import com.minovex.restful.bean.JsonResponse;
import com.minovex.restful.bean.UploadUrlResponse;
import com.minovex.restful.bean.sync.ClaimRequest;
import com.minovex.restful.bean.sync.PaintProgress;
import com.minovex.restful.bean.sync.PaintSummaryDraft;
import com.minovex.restful.net.CdnUploader;
import com.minovex.restful.net.RequestBuilder;
import com.minovex.restful.net.ResponseParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the signed-in account's data in step with the server. Bonus claims, their link ids and
 * the paid hint count are queued in prefs, changed works in sync_up_task_cache; while a user is
 * signed in they are posted together as one PaintSummaryDraft to paint/v1/user/sync (each work's
 * picture first PUT where the server says), and leave the queue only once the server accepted
 * them.
 */
public class BonusSyncManager {

    private static final String TAG = "BonusSync";
    private static final int TASK_WORK = 1;

    private static final String KEY_PENDING_CLAIMS = "bonus_sync_pending_claims";
    private static final String KEY_PENDING_LINKS = "bonus_sync_pending_links";
    private static final String KEY_PAID_TIP_COUNT = "bonus_sync_paid_tip_count";

    private static volatile BonusSyncManager instance;

    /**
     * One worker thread, so queue updates and uploads never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "bonus-sync");
        t.setDaemon(true);
        return t;
    });
    private final Object lock = new Object();
    /**
     * Raised by cancelSync; an upload started under an older value drops its result.
     */
    private volatile int generation;
    private volatile Call currentCall;

    public interface CheckCallback {
        void onResult(boolean success);
    }

    public static BonusSyncManager getInstance() {
        if (instance == null) {
            synchronized (BonusSyncManager.class) {
                if (instance == null) {
                    instance = new BonusSyncManager();
                }
            }
        }
        return instance;
    }

    private static boolean isSignedIn() {
        return !TextUtils.isEmpty(ColorUserManager.getUserId());
    }

    /**
     * Queues the claims made through one bonus link and uploads them when signed in.
     */
    public void syncClaims(String linkId, ClaimRequest[] requests) {
        if (requests == null || requests.length == 0) {
            return;
        }
        Logger.info(TAG, "syncClaims " + linkId + " x" + requests.length);
        synchronized (lock) {
            List<ClaimRequest> pending = readPendingClaims();
            for (ClaimRequest request : requests) {
                if (request != null) {
                    pending.add(request);
                }
            }
            writePendingClaims(pending);
            Set<String> links = readPendingLinks();
            links.add(linkId);
            PrefUtils.putStringSet(KEY_PENDING_LINKS, links);
        }
        startSync();
    }

    /**
     * Uploads the queued data in the background; does nothing when signed out.
     */
    public void startSync() {
        if (!isSignedIn()) {
            return;
        }
        final int gen = generation;
        executor.execute(() -> uploadPendingClaims(gen));
    }

    /**
     * Uploads the queued data and reports whether the queue is now empty. Signed out, it
     * reports false at once.
     */
    public void checkBonus(CheckCallback callback) {
        final int gen = generation;
        executor.execute(() -> {
            boolean success = isSignedIn() && uploadPendingClaims(gen);
            if (callback != null) {
                callback.onResult(success);
            }
        });
    }

    /**
     * Drops the result of the running upload and aborts its request; queued data stays.
     */
    public void cancelSync() {
        generation++;
        Call call = currentCall;
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Forgets everything queued for the previous account.
     */
    public void clearData() {
        synchronized (lock) {
            PrefUtils.remove(KEY_PENDING_CLAIMS);
            PrefUtils.remove(KEY_PENDING_LINKS);
            ColorImageRepo.getInstance().getDatabase().getSyncUpTaskDao().deleteAll();
            PrefUtils.remove(KEY_PAID_TIP_COUNT);
        }
    }

    /**
     * Queues every bonus picture and link claimed on this device again, so the current account
     * receives them all on the next upload.
     */
    public void resetBonus() {
        executor.execute(() -> {
            List<BonusImageEntity> records;
            List<String> links;
            try {
                records = ColorImageRepo.getInstance().getDatabase().getBonusDao().getAllBonusImgs();
                links = ColorImageRepo.getInstance().getDatabase().getBonusDao().getLinkIds();
            } catch (Exception e) {
                Logger.error(TAG, "resetBonus: " + e);
                return;
            }
            List<ClaimRequest> claims = new ArrayList<>();
            if (records != null) {
                for (BonusImageEntity record : records) {
                    ClaimRequest request = new ClaimRequest();
                    request.setPaintId(record.getImgId());
                    request.setClaimTime(record.getClaimTime());
                    claims.add(request);
                }
            }
            synchronized (lock) {
                writePendingClaims(claims);
                PrefUtils.putStringSet(KEY_PENDING_LINKS, new HashSet<>(links));
            }
        });
    }

    /**
     * Queues a finished or changed work of the signed-in user and uploads it.
     */
    public void syncImage(String imageId) {
        if (TextUtils.isEmpty(imageId) || !isSignedIn()) {
            return;
        }
        SyncUpTaskEntity task = new SyncUpTaskEntity();
        task.setId(imageId);
        task.setTaskType(TASK_WORK);
        task.setCreateTime(System.currentTimeMillis());
        synchronized (lock) {
            ColorImageRepo.getInstance().getDatabase().getSyncUpTaskDao().insert(task);
        }
        startSync();
    }

    /**
     * Removes a deleted or reset work from the upload queue.
     */
    public void clearRecord(String imageId) {
        if (TextUtils.isEmpty(imageId)) {
            return;
        }
        synchronized (lock) {
            ColorImageRepo.getInstance().getDatabase().getSyncUpTaskDao().deleteById(imageId);
        }
    }

    /**
     * Queues the new paid hint count of the signed-in user and uploads it.
     */
    public void syncPaidTipCount(int count) {
        if (!isSignedIn()) {
            return;
        }
        PrefUtils.putInt(KEY_PAID_TIP_COUNT, count);
        startSync();
    }

    /**
     * Runs on the worker thread. Posts the queued claims, link ids, works (their pictures uploaded
     * first) and paid hint count as one PaintSummaryDraft; on success removes what was posted
     * (claims queued meanwhile stay) and broadcasts the upload, on failure keeps the queue and
     * reports it. Returns true when the queue was empty or was accepted.
     */
    private boolean uploadPendingClaims(int gen) {
        List<ClaimRequest> pending;
        Set<String> links;
        List<SyncUpTaskEntity> tasks;
        int hint;
        synchronized (lock) {
            pending = readPendingClaims();
            links = readPendingLinks();
            tasks = ColorImageRepo.getInstance().getDatabase().getSyncUpTaskDao().getAll();
            hint = PrefUtils.getInt(KEY_PAID_TIP_COUNT, -1);
        }
        if (pending.isEmpty() && links.isEmpty() && tasks.isEmpty() && hint < 0) {
            return true;
        }
        PaintSummaryDraft draft = new PaintSummaryDraft();
        draft.setBonus(pending.toArray(new ClaimRequest[0]));
        draft.setBonusIdList(links.toArray(new String[0]));
        if (hint >= 0) {
            draft.setHint(hint);
        }
        Response response = null;
        try {
            PaintProgress[] works = toProgress(tasks);
            if (works == null) {
                return false;
            }
            draft.setWork(works);
            Request request = RequestBuilder.buildSyncUpRequest(ColorImageRepo.baseUrl, draft);
            Call call = ColorImageRepo.getInstance().getHttpClient().newCall(request);
            currentCall = call;
            response = call.execute();
            if (gen != generation) {
                Logger.info(TAG, "upload cancelled");
                return false;
            }
            if (!response.isSuccessful() || response.body() == null) {
                return uploadFailed(response.code(), "http " + response.code());
            }
            JsonResponse body = GsonUtil.fromJson(response.body().string(), JsonResponse.class);
            if (body == null || body.getStatus() == null || body.getStatus().getCode() != 0) {
                return uploadFailed(response.code(), "upload refused");
            }
            synchronized (lock) {
                List<ClaimRequest> now = readPendingClaims();
                List<ClaimRequest> rest = new ArrayList<>(now.subList(Math.min(pending.size(), now.size()), now.size()));
                writePendingClaims(rest);
                Set<String> restLinks = readPendingLinks();
                restLinks.removeAll(links);
                PrefUtils.putStringSet(KEY_PENDING_LINKS, restLinks);
                for (SyncUpTaskEntity task : tasks) {
                    ColorImageRepo.getInstance().getDatabase().getSyncUpTaskDao().deleteById(task.getId());
                }
                if (PrefUtils.getInt(KEY_PAID_TIP_COUNT, -1) == hint) {
                    PrefUtils.remove(KEY_PAID_TIP_COUNT);
                }
            }
            Logger.info(TAG, "uploaded " + pending.size() + " claims, " + tasks.size() + " works");
            ColorUserManager.setLastSyncTime(System.currentTimeMillis() / 1000L);
            ColorUserManager.broadcastDataUploaded();
            return true;
        } catch (Exception e) {
            return uploadFailed(0, e.toString());
        } finally {
            currentCall = null;
            if (response != null) {
                response.close();
            }
        }
    }

    private static boolean uploadFailed(int code, String message) {
        Logger.warn(TAG, "upload failed: " + message);
        ErrorEvent event = new ErrorEvent(code);
        event.message = message;
        PbnAnalyze.DataSync.logUploadFail(event);
        return false;
    }

    /**
     * The queued works as they are saved now; a work deleted meanwhile is left out. A work's
     * picture on this device (its thumb) is uploaded and becomes its artifact; null when that
     * failed (reported).
     */
    private static PaintProgress[] toProgress(List<SyncUpTaskEntity> tasks) throws IOException {
        List<PaintProgress> works = new ArrayList<>();
        for (SyncUpTaskEntity task : tasks) {
            List<MyWorkEntity> saved = LocalDataModel.INSTANCE.getById(task.getId());
            if (saved == null || saved.isEmpty()) {
                continue;
            }
            MyWorkEntity work = saved.get(0);
            String artifact = work.getArtifact();
            File thumb = ColorCachePaths.resolveThumbFile(work.getId());
            if (thumb.exists() && (artifact = uploadArtifact(thumb)) == null) {
                return null;
            }
            PaintProgress progress = new PaintProgress();
            progress.setPaintId(work.getId());
            progress.setState(work.getState());
            progress.setArtifact(artifact);
            progress.setProgress(new int[]{work.getProgress()});
            progress.setLastModified(work.getLastModified());
            works.add(progress);
        }
        return works.toArray(new PaintProgress[0]);
    }

    /**
     * Asks the server where to put the file, PUTs it there and returns the address it is read
     * from; null when a step failed (reported).
     */
    private static String uploadArtifact(File file) throws IOException {
        UploadUrlResponse answer = ResponseParser.parse(ColorImageRepo.getInstance().getHttpClient().newCall(
                RequestBuilder.buildUploadUrlRequest(ColorImageRepo.baseUrl)).execute(), UploadUrlResponse.class);
        if (answer == null || !answer.isSuccess() || answer.getData() == null) {
            uploadFailed(0, "no upload url");
            return null;
        }
        String url = answer.getData().getUrl();
        return CdnUploader.upload(ColorImageRepo.getInstance().getHttpClient(), url, file, "image/png", 1, 1,
                event -> uploadFailed(event.code, event.message)) == null ? null : url;
    }

    private static Set<String> readPendingLinks() {
        Set<String> links = PrefUtils.getStringSet(KEY_PENDING_LINKS);
        return links == null ? new HashSet<>() : links;
    }

    private static List<ClaimRequest> readPendingClaims() {
        String json = PrefUtils.getString(KEY_PENDING_CLAIMS, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            ClaimRequest[] array = GsonUtil.fromJson(json, ClaimRequest[].class);
            return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
        } catch (Exception e) {
            Logger.error(TAG, "bad queue, dropped");
            return new ArrayList<>();
        }
    }

    private static void writePendingClaims(List<ClaimRequest> claims) {
        if (claims == null || claims.isEmpty()) {
            PrefUtils.remove(KEY_PENDING_CLAIMS);
        } else {
            PrefUtils.putString(KEY_PENDING_CLAIMS, GsonUtil.toJson(claims));
        }
    }
}
