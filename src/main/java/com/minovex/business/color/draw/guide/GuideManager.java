/*
 * Process-wide singleton for the new-user guide. It keeps two persisted flags (guide shown,
 * welcome needed) and an index into a fixed list of guide picture ids, and reads a picture count
 * from an A/B test, clamped to 1–3. isDisabled returns true, so nextGuideId returns "" and
 * showNextGuide returns false before any logging or navigation. The static flag methods work
 * without an instance; release drops the instance only when it is in the first-guide state.
 */
package com.minovex.business.color.draw.guide;

import android.app.Activity;

import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateAnalyze;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.ColorPageLauncher;
import com.minovex.library.base.PrefUtils;

public class GuideManager {
    /**
     * Fixed ids handed out in order by nextGuideId and matched by isGuideId.
     */
    private static final String[] guideIds = new String[]{
            "5bbf251ba28896000192b651",
            "5c398d747c51eb0001e0aa4d",
            "5c4877938771db0001f248be",
    };
    /**
     * Starts at -1 when the guide was never shown, or at guideIds.length + 13 (16 with three ids),
     * the value isFirstGuide tests for.
     */
    private int guideIndex;
    private final int maxGuideCount;
    private static final String KEY_DRAW_GUIDE_SHOWED = "draw_guide_showed";
    private static GuideManager instance;

    private GuideManager() {
        guideIndex = isGuideShown() ? guideIds.length + 13 : -1;
        ABTestManager manager = ABTestManager.getInstance();
        int temp = manager.getInt("countGuidePic", 3);
        // Clamped to 1..3 with 3 as the fallback argument: 0 gives 1, 5 gives 3, 2 stays 2.
        maxGuideCount = temp <= 0 ? 1 : temp >= 3 ? 3 : temp;
    }

    /**
     * Drops the shared instance when it holds no guide in progress, so the next getInstance reads
     * the stored state again. A running guide keeps its index.
     */
    public static void release() {
        // Shares the class lock with the creation block in getInstance.
        synchronized (GuideManager.class) {
            if (instance != null && instance.isFirstGuide()) {
                instance = null;
            }
        }
    }

    /**
     * Lazily creates the instance; the second null check inside the lock keeps two first callers
     * from each building one.
     */
    public static GuideManager getInstance() {
        if (instance == null) {
            synchronized (GuideManager.class) {
                if (instance == null) {
                    instance = new GuideManager();
                }
            }
        }
        return instance;
    }

    /**
     * Stored in preferences, so it survives process restarts.
     */
    public static boolean isGuideShown() {
        return PrefUtils.getBoolean(KEY_DRAW_GUIDE_SHOWED, false);
    }

    public static void markGuideShown() {
        PrefUtils.putBoolean(KEY_DRAW_GUIDE_SHOWED, true);
    }

    public static boolean needShowWelcome() {
        return PrefUtils.getBoolean("need_show_guide_welcome", false);
    }

    public static void setNeedShowWelcome(boolean needShow) {
        PrefUtils.putBoolean("need_show_guide_welcome", needShow);
    }

    public boolean isFirstGuide() {
        return guideIndex == guideIds.length + 13;
    }

    public void resetIndex() {
        guideIndex = guideIds.length + 13;
    }

    /**
     * Pre-increments before reading, so from -1 the first call returns guideIds[0].
     */
    public String nextGuideId() {
        if (isDisabled()) {
            return "";
        }
        return guideIds[++guideIndex];
    }

    /**
     * Logs the picture number as guideIndex + 1 before any id is taken; while disabled, it returns
     * false before that.
     */
    public boolean showNextGuide(Activity activity) {
        if (isDisabled()) {
            return false;
        }
        PbnAnalyze.NewUserGuide.logShowPic(guideIndex + 1);
        ShowRateAnalyze.beginShow(getInstance().nextGuideId(), ShowRateAnalyze.ShowFrom.GUIDE, null);
        ColorPageLauncher.getInstance().open(activity, GuideManager.getInstance().nextGuideId(),
            (reportToHome, starShare) -> onGuideDone(activity, reportToHome, starShare));
        return true;
    }

    /**
     * The flags from the page launcher are not used; the draw screen opens with the next guide id.
     */
    private static void onGuideDone(Activity activity, boolean reportToHome, boolean starShare) {
        ColorDrawActivity.start(activity, GuideManager.getInstance().nextGuideId(), "");
    }

    /**
     * Nothing is logged while the index is in the first-guide state.
     */
    public void reportGuideEnd() {
        if (isFirstGuide()) {
            return;
        }
        PbnAnalyze.NewUserGuide.logFinishPic(guideIndex);
    }

    /**
     * Compares with each stored id through equals, so a null id returns false.
     */
    public static boolean isGuideId(String id) {
        for (String g: guideIds) {
            if (g.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Constant true, so every guide-picture path above returns early.
     */
    public boolean isDisabled() {
        return true;
    }
}
