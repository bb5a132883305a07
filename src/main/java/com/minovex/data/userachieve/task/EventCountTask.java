/*
 * A periodic task whose progress is the running sum of the count carried by each CountEvent. It
 * keeps count, claimed index and claim time as three lines of a summary file. reload rereads that
 * file, and the file is rewritten after every counted event, claim and restore. getClassify
 * returns ConfigIds.getTertiaryId().
 */
package com.minovex.data.userachieve.task;

import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtil;
import com.minovex.common.util.AssetLines;
import com.minovex.data.repository.ConfigIds;
import com.minovex.data.time.ActiveDays;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveTask;
import com.minovex.data.userachieve.event.CountEvent;
import com.minovex.data.userachieve.store.CategoryDataSource;
import com.minovex.data.userachieve.store.CategoryDataSource.JsonPayload;
import com.minovex.data.userachieve.store.LineStore;
import com.minovex.data.userachieve.store.StoreUtil;

import java.io.File;

import org.json.JSONObject;

public class EventCountTask extends PeriodTask {
    int finishCount = 0;
    String claimTime = "";

    public EventCountTask(String taskId) {
        super(taskId);
    }

    @Override
    public boolean handleEvent(AchieveEventData ed, BooleanHolder out) {
        // Null and non-CountEvent events are rejected before the completion check.
        if (ed == null || !(ed instanceof CountEvent)) {
            return false;
        }
        if (isCompleted()) {
            return false;
        }

        if (out != null) {
            out.value = true;
        }
        CountEvent event = (CountEvent) ed;
        boolean notify = false;
        // The event's count is added as is; e.g. a count of 4 on a total of 1 gives 5, which with
        // periods 5,10 moves the reached period from 0 to 1 and returns true.
        notify = setProgress(addCount(event.count));
        if (notify) {
            claimTime = "" + ActiveDays.format(0);
        }
        saveSummary();
        return notify;
    }

    @Override
    public void reload() {
        File file = StoreUtil.getFile(getId(), "summary", false);
        LineStore lineStore = new LineStore();
        lineStore.load(file);
        finishCount = lineStore.getInt(0, 0);
        // The line order matches buildSummary; a missing claimed-index line means nothing has been
        // claimed (-1).
        setClaimedIndex(lineStore.getInt(1, -1));
        claimTime = lineStore.getString(2, "");
        setProgress(finishCount);
    }

    private int addCount(int count) {
        finishCount += count;
        return finishCount;
    }

    private void saveSummary() {
        File file = StoreUtil.findFile(null, getId(), "summary", true);
        if (file == null) {
            return;
        }
        String text = buildSummary();
        AssetLines.writeText(file.getAbsolutePath(), text, false);
    }

    @Override
    protected void onProgressChanged(int pe) {
        saveSummary();
    }

    private String buildSummary() {
        return finishCount + "\n"
                + getClaimedIndex() + "\n"
                + claimTime;
    }

    @Override
    public JsonPayload toJsonData(boolean isAction) {
        JsonPayload js = new JsonPayload();
        js.putInt("finish_cnt", finishCount);
        return js;
    }

    @Override
    public boolean restoreFromJson(JSONObject js, AchieveTask task) {
        // claim_period is applied before the data checks, so it stays set even when false is
        // returned.
        setClaimedIndex(JsonUtil.optInt(js, "claim_period", -1));
        JSONObject data = js.optJSONObject("data");
        if (data == null) {
            return false;
        }
        // A missing finish_cnt restores as 0, provided CategoryDataSource.check accepts it.
        int cnt = JsonUtil.optInt(data, "finish_cnt", 0);
        if (!CategoryDataSource.check(cnt, task)) {
            return false;
        }
        finishCount = cnt;
        setProgress(finishCount);
        saveSummary();
        return true;
    }

    @Override
    public String getClassify() {
        return ConfigIds.getTertiaryId();
    }
}
