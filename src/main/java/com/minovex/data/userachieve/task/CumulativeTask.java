/*
 * A periodic task that adds one to its count for every event handleEvent receives, of any type,
 * until the task is completed. Progress is finishCount, kept in a three-line summary file (count,
 * claimed index, claim time). reload reads that file, and saveSummary rewrites it after each
 * event, claim and restore. restoreFromJson accepts server JSON only when it has a data object and
 * CategoryDataSource.check passes.
 */
package com.minovex.data.userachieve.task;

import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtil;
import com.minovex.common.util.AssetLines;
import com.minovex.data.time.ActiveDays;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveTask;
import com.minovex.data.userachieve.store.CategoryDataSource;
import com.minovex.data.userachieve.store.CategoryDataSource.JsonPayload;
import com.minovex.data.userachieve.store.LineStore;
import com.minovex.data.userachieve.store.StoreUtil;

import java.io.File;

import org.json.JSONObject;

public class CumulativeTask extends PeriodTask {
    int finishCount = 0;
    String claimTime = "";

    public CumulativeTask(String taskId) {
        super(taskId);
    }

    @Override
    public boolean handleEvent(AchieveEventData ed, BooleanHolder out) {
        // Once completed, events are ignored; otherwise out.value is set for every event counted.
        if (isCompleted()) {
            return false;
        }

        if (out != null) {
            out.value = true;
        }
        // Example: with periods 3,5 and a count of 2, the next event makes progress 3, so the
        // reached period moves from 0 to 1, complete is true and the claim time is stamped.
        boolean complete = setProgress(addCount(1));
        if (complete) {
            claimTime = "" + ActiveDays.format(0);
        }
        saveSummary();
        return complete;
    }

    @Override
    public void reload() {
        File file = StoreUtil.getFile(getId(), "summary", false);
        LineStore lineStore = new LineStore();
        lineStore.load(file);
        finishCount = lineStore.getInt(0, 0);
        // A missing line yields -1, meaning no period has been claimed.
        setClaimedIndex(lineStore.getInt(1, -1));
        claimTime = lineStore.getString(2, "");
        setProgress(finishCount);
    }

    private int addCount(int count) {
        finishCount += count;
        return finishCount;
    }

    private void saveSummary() {
        File file = StoreUtil.getFile(getId(), "summary", true);
        if (file == null) {
            return;
        }
        String text = buildSummary();
        AssetLines.writeText(file.getAbsolutePath(), text, false);
    }

    private String buildSummary() {
        return finishCount + "\n"
                + getClaimedIndex() + "\n"
                + claimTime;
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
    public JsonPayload toJsonData(boolean isAction) {
        JsonPayload js = new JsonPayload();
        js.putInt("finish_cnt", finishCount);
        return js;
    }

    @Override
    protected void onProgressChanged(int pe) {
        saveSummary();
    }

    @Override
    public String getClassify() {
        return null;
    }
}
