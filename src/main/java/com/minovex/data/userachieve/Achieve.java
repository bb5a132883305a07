package com.minovex.data.userachieve;

import android.content.Context;

import com.minovex.App;
import com.minovex.adsdk.adsdk_lib.impl.util.IntHolder;

import org.json.JSONObject;

/**
 * One achievement as the screens see it: the texts, icons and event type from its config entry,
 * and its state. The state is implemented by the task kinds (AchieveTask and its subclasses).
 */
public abstract class Achieve {
    /** getType() of a single-target achievement. */
    public static final int TYPE_REWARD = 1;
    /** getType() of a multi-stage achievement (always an IPeriodAchieveTask). */
    public static final int TYPE_PERIOD = 2;

    private final String id;
    private String title = "";
    private String subtitle = "";
    private String hint = "";
    private String description = "";
    private String categoryId = "";
    private int difficulty = 0;
    private String badge = "";
    private String icon = "";
    private String iconHighlight = "";
    private AchieveEventData.AchieveEvent event = AchieveEventData.AchieveEvent.NONE;

    protected Achieve(String id) {
        this.id = id;
    }

    /**
     * Reads the display part of a config entry. An unknown "event" name leaves NONE.
     */
    void readConfig(JSONObject config) {
        title = config.optString("title", "");
        subtitle = config.optString("subtitle", "");
        hint = config.optString("hint", "");
        description = config.optString("description", "");
        categoryId = config.optString("category_id", "");
        difficulty = config.optInt("difficulty", 0);
        badge = config.optString("badge", "");
        icon = config.optString("icon", "");
        iconHighlight = config.optString("icon_highlight", "");
        try {
            event = AchieveEventData.AchieveEvent.valueOf(config.optString("event", "NONE"));
        } catch (IllegalArgumentException e) {
            event = AchieveEventData.AchieveEvent.NONE;
        }
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return this instanceof IPeriodAchieveTask ? TYPE_PERIOD : TYPE_REWARD;
    }

    public String getTitle() {
        return title;
    }

    /**
     * For stage tasks a format text taking the stage threshold (%d).
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * For stage tasks a format text taking the stage threshold (%d).
     */
    public String getHint() {
        return hint;
    }

    public String getDescription() {
        return description;
    }

    public AchieveEventData.AchieveEvent getEvent() {
        return event;
    }

    /**
     * The library category the achievement leads to, "" for none.
     */
    public String getCategoryId() {
        return categoryId;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getBadgeRes() {
        return drawableOf(badge);
    }

    public int getDefaultIcon() {
        return drawableOf(icon);
    }

    public int getHighlightIcon() {
        return drawableOf(iconHighlight);
    }

    /**
     * Drawable id for a resource name, 0 when there is none.
     */
    private static int drawableOf(String name) {
        if (name == null || name.length() == 0) {
            return 0;
        }
        Context context = App.getInstance();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public abstract boolean isReached();

    public abstract boolean isClaimable();

    public abstract boolean isCompleted();

    /**
     * True once the reward (for stage tasks: of the current stage) was claimed.
     */
    public abstract boolean isFinished();

    public abstract int getReward();

    /**
     * Puts the progress to show into from and its maximum into to.
     */
    public abstract void fillProgressRange(IntHolder from, IntHolder to);

    /**
     * Claims the reward that is ready (for stage tasks the next stage).
     */
    public abstract void claim();
}
