/*
 * Counts activation days as a PeriodTask whose progress is that day count. reload reads a
 * four-line summary file (count, claimed index, claim time, last activation time) and then
 * registers an ActiveDays callback. In that callback, tryClaim decides whether the reported time
 * starts a new day, saves the summary and reports completion or change to AchieveManager.
 * restoreFromJson rebuilds the same state from server JSON, and toJsonData sends back the count
 * and the last activation in seconds. handleEvent ignores all events, so progress moves only
 * through the day callback or a restore.
 */
package com.minovex.data.userachieve.task;

import com.minovex.adsdk.adsdk_lib.impl.util.BooleanHolder;
import com.minovex.adsdk.adsdk_lib.impl.util.JsonUtil;
import com.minovex.common.util.AssetLines;
import com.minovex.data.time.ActiveDays;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userachieve.AchieveTask;
import com.minovex.data.userachieve.store.CategoryDataSource;
import com.minovex.data.userachieve.store.CategoryDataSource.JsonPayload;
import com.minovex.data.userachieve.store.LineStore;
import com.minovex.data.userachieve.store.StoreUtil;

import java.io.File;

import org.json.JSONObject;

// 累计打开应用天数
public class ActivateTask extends PeriodTask {
    int finishCount = 0;
    String claimTime = "";
    /**
     * Kept as an ActiveDays.format string; only a value of length 14 counts as a recorded
     * activation, so the empty default means none yet.
     */
    String activateTime = "";

    public ActivateTask(String taskId) {
        super(taskId);
    }
    @Override
    public void reload() {
        File file = StoreUtil.getFile(getId(), "summary", false);
        LineStore lineStore = new LineStore();
        lineStore.load(file);
        // Line order must match buildSummary: 0 count, 1 claimed index (-1 when missing), 2 claim
        // time, 3 activation time.
        finishCount = lineStore.getInt(0, 0);
        setClaimedIndex(lineStore.getInt(1, -1));
        claimTime = lineStore.getString(2, "");
        activateTime = lineStore.getString(3, "");
        setProgress(finishCount);
        // notify is true here, so a day counted during reload is reported to AchieveManager; the
        // restore path passes false and only updates state.
        notifyProgress(true);
    }

    private void notifyProgress(final boolean notify) {
        ActiveDays.register(new ActiveDays.DayCallback() {
            @Override
            public void onResult(boolean success, long time) {
                if (success) {
                    BooleanHolder out = new BooleanHolder();
                    // tryClaim returns whether a new period was reached and sets out.value when a
                    // new day was counted; the two are reported independently.
                    if (tryClaim(time, out)) {
                        if (notify) {
                            AchieveManager.getInstance().notifyCompleted(ActivateTask.this, true);
                        }
                    }
                    if (out.value) {
                        if (notify) {
                            AchieveManager.getInstance().notifyChanged(ActivateTask.this, true);
                        }
                    }
                }
            }
        });
    }

    // Counts a new day only when the last activation was not on the same date.
    private boolean tryClaim(long time, BooleanHolder out) {
        long day;
        // Without a stored 14-character time, every call counts as a new day. Otherwise, stored
        // and current formatted times that share their first eight characters give day 0, and
        // differing ones give 1.
        if (activateTime.length() == 14) {
            String today = ActiveDays.format(time);
            boolean todayActivated = today.length() == 14 && today.substring(0, 8).equals(activateTime.substring(0, 8));
            day = todayActivated ? 0 : 1;
        } else {
            day = 1;
        }

        if (day != 0) {
            finishCount++;
        }
        // setProgress runs even when no day was added, so complete is true only if the reached
        // period changes.
        boolean complete = setProgress(finishCount);
        if (complete) {
            claimTime = ActiveDays.format(0);
        }
        // The activation time is refreshed on every call, same day or not, and then written with
        // the rest of the summary.
        activateTime = ActiveDays.format(time);
        saveSummary();

        if (out != null) {
            out.value = day != 0;
        }
        return complete;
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
    public boolean restoreFromJson(JSONObject js, AchieveTask task) {
        // The claimed index comes from claim_period before any check, so it stays set even when
        // false is returned.
        JSONObject data = js.optJSONObject("data");
        setClaimedIndex(JsonUtil.optInt(js, "claim_period", -1));
        int cnt;
        if (data != null) {
            cnt = JsonUtil.optInt(data, "finish_cnt", 1);
        } else {
            cnt = 0;
        }
        // A missing data object or a finish_cnt of 0 both become a count of 1; a missing
        // finish_cnt inside data also defaults to 1.
        if (cnt == 0) {
            cnt = 1;
        }
        if (!CategoryDataSource.check(cnt, task)) {
            return false;
        }
        finishCount = cnt;
        boolean complete = setProgress(finishCount);
        if (complete) {
            claimTime = ActiveDays.format(0);
        }
        saveSummary();
        if (data == null) {
            notifyProgress(false);
            return true;
        }
        // The value is read as seconds with an optional fraction; e.g. "1234567890.5" is cut to
        // "1234567890", and only a 10-digit result is multiplied by 1000 into milliseconds.
        String lastTime = JsonUtil.optString(data, "last_activate_time", "");
        if (lastTime.length() > 0) {
            int index = lastTime.indexOf(".");
            if (index > 0) {
                lastTime = lastTime.substring(0, index);
            }
            // A parse failure is swallowed: activateTime keeps its old value, while the restored
            // count has already been saved.
            try {
                if (lastTime.length() == 10) {
                    long time = Long.parseLong(lastTime) * 1000;
                    activateTime = ActiveDays.format(time);
                    saveSummary();
                    notifyProgress(false);
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    @Override
    public JsonPayload toJsonData(boolean isAction) {
        JsonPayload js = new JsonPayload();
        js.putInt("finish_cnt", finishCount);
        if (activateTime.length() == 14) {
            // The stored formatted time is parsed back to milliseconds and divided to whole
            // seconds, the same form restoreFromJson reads.
            long time = ActiveDays.parse(activateTime, false);
            js.putString("last_activate_time", "" + time/1000);
        } else {
            js.putString("last_activate_time", "");
        }
        return js;
    }

    @Override
    protected void onProgressChanged(int pe) {
        saveSummary();
    }

    private String buildSummary() {
        // Four newline-separated lines, which reload reads back by index in this order.
        return finishCount + "\n"
                + getClaimedIndex() + "\n"
                + claimTime + "\n"
                + activateTime;
    }

    @Override
    public String getClaimTime() {
        return claimTime;
    }

    @Override
    public boolean handleEvent(AchieveEventData ed, BooleanHolder out) {
        return false;
    }

    @Override
    public String getClassify() {
        return null;
    }
}
