/*
 * A periodic task whose progress is counted by a TaskStore from CategoryEvents that match a
 * configured category and classify value. parseConfig loads periods and rewards through PeriodTask
 * and then configures the store. handleEvent filters incoming events, records them in the store
 * and turns the store's count into progress. The store owns persistence: reload and
 * restoreFromJson take the claimed index and progress from it, and each claim writes the new index
 * back and saves.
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

public class CategoryTask extends PeriodTask {
    TaskStore store;
    public CategoryTask(String taskId) {
        super(taskId);
        store = new TaskStore(taskId);
    }

    @Override
    protected boolean parseConfig(JSONObject session) {
        // Periods and rewards must parse first; the store then takes the unique value from
        // getUnique together with the classify and category settings.
        if (!super.parseConfig(session)) {
            return false;
        }

        String classify = JsonUtil.optString(session, "classify", "");
        String category = JsonUtil.optString(session, "category", "");
        String categoryId = JsonUtil.optString(session, "category_id", "");
        store.setUnique(getUnique());
        store.setClassify(classify);
        store.setCategory(category, categoryId);

        return true;
    }

    @Override
    public boolean restoreFromJson(JSONObject json, AchieveTask task) {
        TaskStore store = this.store;
        // Restores against the last period's index and end; e.g. with periods 5,10,20 this passes
        // index 2 and end 20.
        if (!store.restore(json, task, getPeriodCount() - 1, getPeriodEnd(getPeriodCount() - 1))) {
            return false;
        }
        int value = store.getProgress();
        setClaimedIndex(store.getClaimedIndex());
        setProgress(value);
        return true;
    }

    @Override
    public boolean handleEvent(AchieveEventData ed, BooleanHolder out) {
        if (ed == null || !(ed instanceof CategoryEvent)) {
            return false;
        }
        // Once completed, further events are neither recorded nor counted.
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
        // record fills idArray and returns how many entries it recorded; zero means nothing new,
        // so out and progress stay untouched.
        int num = store.record(event, idArray);
        if (num == 0) {
            return false;
        }
        if (out != null) {
            out.value = true;
        }
        // countProgress(num) gives the new total progress; only a change of reached period returns
        // true, and only then is the claim time stamped.
        boolean notify = setProgress(store.countProgress(num));
        if (notify) {
            store.setClaimTime(ActiveDays.format(0));
        }
        recordEvent(event, idArray);
        return notify;
    }

    @Override
    public void reload() {
        // After store.reset, the claimed index and progress are taken from the store, not from
        // earlier values held by this task.
        store.reset();
        setClaimedIndex(store.getClaimedIndex());
        setProgress(store.getProgress());
    }

    private void recordEvent(CategoryEvent event, List<String> idArray) {
        store.saveEvent(event, idArray);
    }

    @Override
    protected void onInit() {
        super.onInit();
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

    @Override
    protected void onProgressChanged(int pe) {
        store.setClaimedIndex(pe);
        store.save();
    }
}
