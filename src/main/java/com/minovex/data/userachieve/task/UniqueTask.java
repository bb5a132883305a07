/*
 * A single-stage task whose progress comes from a TaskStore that counts CategoryEvents matching
 * the configured category and classify value. parseConfig reads the threshold and reward through
 * RewardTask, then the store settings including the unique value. handleEvent filters events,
 * records them and turns the store's count into progress. The store persists the state: reload and
 * restoreFromJson derive finished from its claimed index, and onComplete marks index 0 as claimed
 * and saves.
 */
package com.minovex.data.userachieve.task;

import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtil;
import com.minovex.data.time.ActiveDays;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveTask;
import com.minovex.data.userachieve.event.CategoryEvent;
import com.minovex.data.userachieve.store.CategoryDataSource.JsonPayload;
import com.minovex.data.userachieve.store.TaskStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UniqueTask extends RewardTask {
    TaskStore store;
    public UniqueTask(String taskId) {
        super(taskId);
        store = new TaskStore(taskId);
    }

    @Override
    protected boolean parseConfig(JSONObject session) {
        if (!super.parseConfig(session)) {
            return false;
        }
        String classify = JsonUtil.optString(session, "classify", "");
        String category = JsonUtil.optString(session, "category", "");
        String categoryId = JsonUtil.optString(session, "category_id", "");
        int unique = JsonUtil.getInt(session, "unique");
        store.setUnique(unique);
        store.setClassify(classify);

        store.setCategory(category, categoryId);
        return true;
    }

    @Override
    public boolean restoreFromJson(JSONObject json, AchieveTask task) {
        TaskStore store = this.store;
        // Restores as period 0, with the limit as that period's end.
        if (!store.restore(json, task, 0, getPeriodLimit())) {
            return false;
        }
        int value = store.getProgress();
        // Any stored claimed index other than -1 means the single reward was already taken.
        setFinished(store.getClaimedIndex() != -1);
        // The return value is ignored; the call only updates progress.
        advanceTo(value);
        return true;
    }

    @Override
    public boolean handleEvent(AchieveEventData ed, BooleanHolder out) {
        if (ed == null || !(ed instanceof CategoryEvent)) {
            return false;
        }
        // Completion includes reaching the limit, so events past the threshold are dropped before
        // anything is recorded.
        if (isCompleted()) {
            return false;
        }
        CategoryEvent event = (CategoryEvent) ed;
        if (!store.acceptCategory(event.categoryId)) {
            return false;
        }
        if (!store.acceptEvent(event.classify)) {
            return false;
        }
        // 记录事件
        List<String> idArray = new ArrayList<>();
        // record fills idArray and returns how many entries it recorded; zero leaves progress and
        // out unchanged.
        int num = store.record(event, idArray);
        if (num == 0) {
            return false;
        }
        if (out != null) {
            out.value = true;
        }
        // True only when this event carries progress across periodLimit, e.g. limit 3 with a total
        // going from 2 to 3; only then is the claim time stamped.
        boolean notify = advanceTo(store.countProgress(num));
        if (notify) {
            store.setClaimTime(ActiveDays.format(0));
        }
        recordEvent(event, idArray);
        return notify;
    }

    @Override
    public void reload() {
        store.reset();
        // Finished is derived from the store's claimed index, matching what onComplete writes.
        setFinished(store.getClaimedIndex() != -1);
        advanceTo(store.getProgress());
    }

    @Override
    protected void onComplete() {
        // Claimed index 0 is what reload and restoreFromJson later read back as finished.
        store.setClaimedIndex(0);
        store.save();
    }

    private void recordEvent(CategoryEvent event, List<String> idArray) {
        store.saveEvent(event, idArray);
    }

    @Override
    public JsonPayload toJsonData(boolean isAction) {
        return store.toJson(isAction);
    }

    @Override
    public String getClassify() {
        return store.getClassify();
    }

    @Override
    public String getClaimTime() {
        return store.getClaimTime();
    }
}
