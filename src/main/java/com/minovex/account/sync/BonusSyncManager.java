package com.minovex.account.sync;

import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.account.listener.ColorUserManager;
import com.minovex.data.db.entities.BonusImageEntity;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.PrefUtils;
import com.minovex.restful.bean.JsonResponse;
import com.minovex.restful.bean.sync.ClaimRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Keeps the signed-in account's bonus state in step with the server. Bonus claims are queued in
 * prefs and posted to paint/v1/user/bonus/claim while a user is signed in; a claim leaves the
 * queue only once the server accepted it. Finished works and the paid hint count are queued for
 * the cloud upload the same way (the server has no endpoint of its own for them).
 */
public class BonusSyncManager {

    private static final String TAG = "BonusSync";
    public static final String PATH_CLAIM = "paint/v1/user/bonus/claim";

    private static final String KEY_PENDING_CLAIMS = "bonus_sync_pending_claims";
    private static final String KEY_PENDING_IMAGES = "bonus_sync_pending_images";
    private static final String KEY_PAID_TIP_COUNT = "bonus_sync_paid_tip_count";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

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
        }
        startSync();
    }

    /**
     * Uploads the queued claims in the background; does nothing when signed out.
     */
    public void startSync() {
        if (!isSignedIn()) {
            return;
        }
        final int gen = generation;
        executor.execute(() -> uploadPendingClaims(gen));
    }

    /**
     * Uploads the queued claims and reports whether the queue is now empty. Signed out, it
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
            PrefUtils.remove(KEY_PENDING_IMAGES);
            PrefUtils.remove(KEY_PAID_TIP_COUNT);
        }
    }

    /**
     * Queues every bonus picture claimed on this device again, so the current account receives
     * them all on the next upload.
     */
    public void resetBonus() {
        executor.execute(() -> {
            List<BonusImageEntity> records;
            try {
                records = ColorImageRepo.getInstance().getDatabase().getBonusDao().getAllBonusImgs();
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
            }
        });
    }

    /**
     * Queues a finished or changed work of the signed-in user for upload.
     */
    public void syncImage(String imageId) {
        if (TextUtils.isEmpty(imageId) || !isSignedIn()) {
            return;
        }
        synchronized (lock) {
            Set<String> ids = readPendingImages();
            ids.add(imageId);
            PrefUtils.putStringSet(KEY_PENDING_IMAGES, ids);
        }
    }

    /**
     * Removes a deleted or reset work from the upload queue.
     */
    public void clearRecord(String imageId) {
        if (TextUtils.isEmpty(imageId)) {
            return;
        }
        synchronized (lock) {
            Set<String> ids = readPendingImages();
            if (ids.remove(imageId)) {
                PrefUtils.putStringSet(KEY_PENDING_IMAGES, ids);
            }
        }
    }

    /**
     * Remembers the new paid hint count for the signed-in user's next upload.
     */
    public void syncPaidTipCount(int count) {
        if (!isSignedIn()) {
            return;
        }
        PrefUtils.putInt(KEY_PAID_TIP_COUNT, count);
    }

    /**
     * Runs on the worker thread. Posts the whole queue as one JSON array; on success removes the
     * posted claims (claims queued meanwhile stay). Returns true when the queue was empty or was
     * accepted.
     */
    private boolean uploadPendingClaims(int gen) {
        List<ClaimRequest> pending;
        synchronized (lock) {
            pending = readPendingClaims();
        }
        if (pending.isEmpty()) {
            return true;
        }
        Request request = new Request.Builder()
                .url(claimUrl())
                .post(RequestBody.create(JSON, GsonUtil.toJson(pending)))
                .build();
        Response response = null;
        try {
            Call call = ColorImageRepo.getInstance().getHttpClient().newCall(request);
            currentCall = call;
            response = call.execute();
            if (gen != generation) {
                Logger.info(TAG, "upload cancelled");
                return false;
            }
            if (!response.isSuccessful() || response.body() == null) {
                Logger.warn(TAG, "upload failed, http " + response.code());
                return false;
            }
            JsonResponse body = GsonUtil.fromJson(response.body().string(), JsonResponse.class);
            if (body == null || body.getStatus() == null || body.getStatus().getCode() != 0) {
                Logger.warn(TAG, "upload refused");
                return false;
            }
            synchronized (lock) {
                List<ClaimRequest> now = readPendingClaims();
                List<ClaimRequest> rest = new ArrayList<>(now.subList(Math.min(pending.size(), now.size()), now.size()));
                writePendingClaims(rest);
            }
            Logger.info(TAG, "uploaded " + pending.size() + " claims");
            return true;
        } catch (Exception e) {
            Logger.warn(TAG, "upload error: " + e);
            return false;
        } finally {
            currentCall = null;
            if (response != null) {
                response.close();
            }
        }
    }

    private static String claimUrl() {
        String base = ColorImageRepo.baseUrl;
        return base.endsWith("/") ? base + PATH_CLAIM : base + "/" + PATH_CLAIM;
    }

    private static Set<String> readPendingImages() {
        Set<String> ids = PrefUtils.getStringSet(KEY_PENDING_IMAGES);
        return ids == null ? new HashSet<>() : ids;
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
