package com.minovex.data.userachieve.store;

import com.minovex.common.util.AssetLines;
import com.minovex.data.userachieve.AchieveTask;
import com.minovex.data.userachieve.event.CategoryEvent;
import com.minovex.data.userachieve.store.CategoryDataSource.JsonPayload;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Filter and storage of the picture-counting tasks (CategoryTask, UniqueTask). The filter is the
 * config's category / category_id (the picture must belong to it) and classify (the picture's
 * source must equal it); an empty value lets everything through. With unique set, each picture id
 * counts once. State is kept in the task's "summary" file (progress, claimed index, claim time)
 * and "events" file (counted picture ids, one per line).
 */
public class TaskStore {
    private static final String SUMMARY = "summary";
    private static final String EVENTS = "events";

    private final String taskId;
    private int unique = 0;
    private String classify = "";
    private String category = "";
    private String categoryId = "";

    private int progress = 0;
    private int claimedIndex = -1;
    private String claimTime = "";
    private final Set<String> ids = new LinkedHashSet<>();

    public TaskStore(String taskId) {
        this.taskId = taskId;
    }

    public void setUnique(int unique) {
        this.unique = unique;
    }

    public void setClassify(String classify) {
        this.classify = classify == null ? "" : classify;
    }

    public String getClassify() {
        return classify;
    }

    public void setCategory(String category, String categoryId) {
        this.category = category == null ? "" : category;
        this.categoryId = categoryId == null ? "" : categoryId;
    }

    public boolean acceptCategory(List<String> eventCategories) {
        if (category.length() == 0 && categoryId.length() == 0) {
            return true;
        }
        if (eventCategories == null) {
            return false;
        }
        return (categoryId.length() > 0 && eventCategories.contains(categoryId))
                || (category.length() > 0 && eventCategories.contains(category));
    }

    public boolean acceptEvent(String eventClassify) {
        if (classify.length() == 0) {
            return true;
        }
        return classify.equals(eventClassify);
    }

    /**
     * Returns how many units the event adds (0 or 1) and puts the picture id to remember into
     * idArray. Nothing is stored until saveEvent.
     */
    public int record(CategoryEvent event, List<String> idArray) {
        String picId = event.picId;
        if (unique > 0) {
            if (picId == null || picId.length() == 0 || ids.contains(picId)) {
                return 0;
            }
            idArray.add(picId);
            return 1;
        }
        if (picId != null && picId.length() > 0) {
            idArray.add(picId);
        }
        return 1;
    }

    /**
     * Adds num to the progress and returns the new progress.
     */
    public int countProgress(int num) {
        progress += num;
        return progress;
    }

    public void saveEvent(CategoryEvent event, List<String> idArray) {
        if (idArray != null && !idArray.isEmpty()) {
            ids.addAll(idArray);
            File file = StoreUtil.getFile(taskId, EVENTS, true);
            if (file != null) {
                StringBuilder sb = new StringBuilder();
                for (String id : idArray) {
                    sb.append(id).append('\n');
                }
                AssetLines.writeText(file.getAbsolutePath(), sb.toString(), true);
            }
        }
        save();
    }

    public int getProgress() {
        return Math.max(progress, 0);
    }

    public int getClaimedIndex() {
        return claimedIndex;
    }

    public void setClaimedIndex(int index) {
        claimedIndex = index;
    }

    public String getClaimTime() {
        return claimTime;
    }

    public void setClaimTime(String time) {
        claimTime = time == null ? "" : time;
    }

    /**
     * Writes the summary file.
     */
    public void save() {
        File file = StoreUtil.getFile(taskId, SUMMARY, true);
        if (file == null) {
            return;
        }
        String text = progress + "\n" + claimedIndex + "\n" + claimTime;
        AssetLines.writeText(file.getAbsolutePath(), text, false);
    }

    /**
     * Drops the in-memory state and reads it back from the files (defaults 0, -1, "" and no ids).
     */
    public void reset() {
        LineStore lineStore = new LineStore();
        lineStore.load(StoreUtil.getFile(taskId, SUMMARY, false));
        progress = lineStore.getInt(0, 0);
        claimedIndex = lineStore.getInt(1, -1);
        claimTime = lineStore.getString(2, "");
        ids.clear();
        String text = AssetLines.readText(StoreUtil.getFile(taskId, EVENTS, false), -1);
        if (text != null) {
            for (String line : text.split("\n")) {
                if (line.length() > 0) {
                    ids.add(line);
                }
            }
        }
    }

    /**
     * Takes a task's JSON {claim_period, data: {finish_cnt, ids}}. The claimed index is capped at
     * lastIndex and, with a positive limit, the progress at limit. Fails without data or when
     * CategoryDataSource.check rejects the count.
     */
    public boolean restore(JSONObject json, AchieveTask task, int lastIndex, int limit) {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return false;
        }
        int count = data.optInt("finish_cnt", 0);
        if (!CategoryDataSource.check(count, task)) {
            return false;
        }
        int claimed = json.optInt("claim_period", -1);
        claimedIndex = Math.max(-1, Math.min(claimed, lastIndex));
        progress = limit > 0 ? Math.min(count, limit) : count;
        ids.clear();
        JSONArray array = data.optJSONArray("ids");
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String id = array.optString(i, "");
                if (id.length() > 0 && ids.add(id)) {
                    sb.append(id).append('\n');
                }
            }
        }
        File file = StoreUtil.getFile(taskId, EVENTS, true);
        if (file != null) {
            AssetLines.writeText(file.getAbsolutePath(), sb.toString(), false);
        }
        save();
        return true;
    }

    /**
     * The count, plus the counted ids unless only the action (the count) is wanted.
     */
    public JsonPayload toJson(boolean isAction) {
        JsonPayload js = new JsonPayload();
        js.putInt("finish_cnt", getProgress());
        if (!isAction) {
            js.putStrings("ids", ids);
        }
        return js;
    }
}
