package com.minovex.data.userachieve;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.business.pay.TipCounter;
import com.minovex.common.util.AssetLines;
import com.minovex.data.userachieve.bean.AchieveEventBean;
import com.minovex.data.userachieve.event.CategoryEvent;
import com.minovex.data.userachieve.store.StoreUtil;
import com.minovex.data.userachieve.task.ActivateTask;
import com.minovex.data.userachieve.task.CategoryTask;
import com.minovex.data.userachieve.task.CumulativeTask;
import com.minovex.data.userachieve.task.EventCountTask;
import com.minovex.data.userachieve.task.UniqueTask;
import com.minovex.library.base.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the achievement tasks built from the asset CONFIG_ASSET (a JSON array, one object per
 * achievement; "kind" picks the task class, see createTask), hands them the app's events and
 * keeps the ids of achievements that became claimable and were not claimed yet ("new").
 */
public class AchieveManager {
    private static final String TAG = "Achieve";
    static final String CONFIG_ASSET = "achieve_config.json";
    private static final String PREF_ENABLED = "achieve_enabled";
    private static final String PREF_NEW_IDS = "achieve_new_ids";
    private static final String PREF_NEW_USER = "achieve_new_user";

    /** getAchieves state: every achievement. */
    public static final int STATE_ALL = 0;
    /** getAchieves state: only those with a reward to claim. */
    public static final int STATE_CLAIMABLE = 1;
    /** getAchieves state: only those reached at least once. */
    public static final int STATE_REACHED = 2;

    private static volatile AchieveManager instance;

    private final List<AchieveTask> tasks = new ArrayList<>();
    private final Set<String> newIds = new LinkedHashSet<>();
    private boolean loaded = false;

    public static AchieveManager getInstance() {
        if (instance == null) {
            synchronized (AchieveManager.class) {
                if (instance == null) {
                    instance = new AchieveManager();
                }
            }
        }
        return instance;
    }

    private AchieveManager() {
        Set<String> saved = PrefUtils.getStringSet(PREF_NEW_IDS);
        if (saved != null) {
            newIds.addAll(saved);
        }
    }

    /**
     * The achievement feature switch (on unless turned off with setEnabled(false)).
     */
    public static boolean isEnabled() {
        return PrefUtils.getBoolean(PREF_ENABLED, true);
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * True when some achievement became claimable and was not claimed yet.
     */
    public static boolean hasNewAchieve() {
        if (instance == null || !isEnabled()) {
            return false;
        }
        return instance.getNewCount(AchieveEventData.AchieveEvent.NONE) > 0;
    }

    /**
     * Stores the switch. Turning it on loads the tasks now (the daily-active count runs then).
     */
    public void setEnabled(boolean enabled) {
        PrefUtils.putBoolean(PREF_ENABLED, enabled);
        if (enabled) {
            ensureLoaded();
        }
    }

    private synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        tasks.clear();
        JSONArray configs = readConfig();
        if (configs == null) {
            return;
        }
        for (int i = 0; i < configs.length(); i++) {
            JSONObject config = configs.optJSONObject(i);
            if (config == null) {
                continue;
            }
            AchieveTask task = createTask(config.optString("kind", ""), config.optString("id", ""));
            if (task == null) {
                Logger.warn(TAG, "unknown achievement kind", config.optString("kind", ""));
                continue;
            }
            if (task.init(config)) {
                tasks.add(task);
            } else {
                Logger.warn(TAG, "bad achievement config", task.getId());
            }
        }
    }

    private static JSONArray readConfig() {
        List<String> lines = new ArrayList<>();
        AssetLines.readLines(App.getInstance(), CONFIG_ASSET, lines);
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        if (sb.length() == 0) {
            return null;
        }
        try {
            return new JSONArray(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * "activate": days the app was opened; "cumulative": every event of its type; "event_count":
     * sum of the events' counts; "category": finished pictures in stages; "unique": finished
     * pictures, one target. An empty id or unknown kind gives null.
     */
    private static AchieveTask createTask(String kind, String id) {
        if (id == null || id.length() == 0) {
            return null;
        }
        switch (kind) {
            case "activate":
                return new ActivateTask(id);
            case "cumulative":
                return new CumulativeTask(id);
            case "event_count":
                return new EventCountTask(id);
            case "category":
                return new CategoryTask(id);
            case "unique":
                return new UniqueTask(id);
            default:
                return null;
        }
    }

    private synchronized List<AchieveTask> snapshot() {
        ensureLoaded();
        return new ArrayList<>(tasks);
    }

    private static boolean matches(AchieveTask task, AchieveEventData.AchieveEvent event) {
        return event == null || event == AchieveEventData.AchieveEvent.NONE || task.getEvent() == event;
    }

    /**
     * The achievements of the event type (NONE: all) in config order, filtered by state
     * (STATE_ALL, STATE_CLAIMABLE or STATE_REACHED).
     */
    public List<Achieve> getAchieves(AchieveEventData.AchieveEvent event, int state) {
        List<Achieve> result = new ArrayList<>();
        for (AchieveTask task : snapshot()) {
            if (!matches(task, event)) {
                continue;
            }
            if (state == STATE_CLAIMABLE && !task.isClaimable()) {
                continue;
            }
            if (state == STATE_REACHED && !task.isReached()) {
                continue;
            }
            result.add(task);
        }
        return result;
    }

    /**
     * How many achievements of the event type (NONE: all) have a reward to claim.
     */
    public int getCount(AchieveEventData.AchieveEvent event) {
        int count = 0;
        for (AchieveTask task : snapshot()) {
            if (matches(task, event) && task.isClaimable()) {
                count++;
            }
        }
        return count;
    }

    /**
     * How many of those became claimable since they were last claimed ("new").
     */
    public int getNewCount(AchieveEventData.AchieveEvent event) {
        int count = 0;
        for (AchieveTask task : snapshot()) {
            if (!matches(task, event)) {
                continue;
            }
            synchronized (this) {
                if (newIds.contains(task.getId()) && task.isClaimable()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * A finished picture: each COLORED-type (or given type) task gets a CategoryEvent for it.
     */
    public void sendEvent(AchieveEventData.AchieveEvent event, AchieveEventBean bean) {
        AchieveEventData data = null;
        if (bean != null) {
            data = new CategoryEvent(bean.picId, bean.categoryIds, bean.source);
        }
        onEvent(event, data);
    }

    /**
     * Hands the event to every task registered for its type.
     */
    public void onEvent(AchieveEventData.AchieveEvent event, AchieveEventData data) {
        if (!isEnabled() || event == null || event == AchieveEventData.AchieveEvent.NONE) {
            return;
        }
        for (AchieveTask task : snapshot()) {
            if (task.getEvent() != event) {
                continue;
            }
            BooleanHolder changed = new BooleanHolder();
            boolean reached = task.handleEvent(data, changed);
            if (reached) {
                notifyCompleted(task, true);
            }
            if (changed.value) {
                notifyChanged(task, true);
            }
        }
    }

    /**
     * A task reached a stage (or its target). A claimable one is remembered as new.
     */
    public void notifyCompleted(AchieveTask task, boolean notify) {
        if (task.isClaimable()) {
            synchronized (this) {
                if (newIds.add(task.getId())) {
                    saveNewIds();
                }
            }
        }
        if (notify) {
            Logger.debug(TAG, "reached", task.getId(), task.getProgress());
        }
    }

    /**
     * A task counted an event.
     */
    public void notifyChanged(AchieveTask task, boolean notify) {
        if (notify) {
            Logger.debug(TAG, "progress", task.getId(), task.getProgress());
        }
    }

    /**
     * Claims the ready reward of task and returns it (0 when nothing was claimable).
     */
    int claim(AchieveTask task) {
        if (!task.isClaimable()) {
            return 0;
        }
        int reward = task.getCurrentReward();
        task.complete();
        // the reward is hints, added to the hint balance
        if (reward > 0) {
            TipCounter.addPaidTips(reward);
        }
        synchronized (this) {
            if (!task.isClaimable() && newIds.remove(task.getId())) {
                saveNewIds();
            }
        }
        Logger.debug(TAG, "claimed", task.getId(), reward);
        return reward;
    }

    /**
     * Forgets all progress (another user signed in) and reloads the tasks from the emptied files.
     */
    public void reset() {
        List<AchieveTask> list;
        synchronized (this) {
            StoreUtil.clearAll();
            newIds.clear();
            saveNewIds();
            list = snapshot();
        }
        for (AchieveTask task : list) {
            task.reload();
        }
    }

    /**
     * Marks the signed-in account as new (no achievement data of its own). The tasks are
     * reloaded so that the new account is counted from today.
     */
    public void setNewUser(boolean newUser) {
        PrefUtils.putBoolean(PREF_NEW_USER, newUser);
        if (newUser) {
            for (AchieveTask task : snapshot()) {
                task.reload();
            }
        }
    }

    private void saveNewIds() {
        PrefUtils.putStringSet(PREF_NEW_IDS, new HashSet<>(newIds));
    }
}
