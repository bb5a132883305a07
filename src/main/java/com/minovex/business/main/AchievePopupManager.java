package com.minovex.business.main;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.minovex.data.userachieve.Achieve;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userachieve.task.PeriodTask;
import com.minovex.library.base.PrefUtils;
import com.minovex.ui.dialog.AchieveDialog;

import java.util.List;

/**
 * Pops up the achievement dialog for an achievement that has become claimable and has not been
 * popped up before. One dialog at a time: the first such achievement is shown, the others wait for
 * the next check. A period task pops up again for each new level it reaches.
 */
public class AchievePopupManager {

    static final String PREF_SHOWN = "achieve_popup_shown";
    private static final String TAG_DIALOG = "achieve_popup";

    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private AchieveDialog.AchieveListener listener;

    public AchievePopupManager(FragmentActivity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    public AchievePopupManager setListener(AchieveDialog.AchieveListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Does nothing unless AchieveManager reports a new achievement. Returns true when a dialog was
     * shown.
     */
    public boolean checkAchievements() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || fragmentManager == null || fragmentManager.isStateSaved()) {
            return false;
        }
        // A popup already on screen is not stacked with another one.
        if (fragmentManager.findFragmentByTag(TAG_DIALOG) != null) {
            return false;
        }
        if (!AchieveManager.isEnabled() || !AchieveManager.hasNewAchieve()) {
            return false;
        }
        List<Achieve> achieves = AchieveManager.getInstance().getAchieves(AchieveEventData.AchieveEvent.NONE, 0);
        if (achieves == null) {
            return false;
        }
        String shown = PrefUtils.getString(PREF_SHOWN, "");
        for (Achieve achieve : achieves) {
            if (achieve == null || !achieve.isClaimable()) {
                continue;
            }
            String key = keyOf(achieve);
            if (containsKey(shown, key)) {
                continue;
            }
            PrefUtils.putString(PREF_SHOWN, shown.isEmpty() ? key : shown + "," + key);
            new AchieveDialog(listener, true).setTask(achieve).show(fragmentManager, TAG_DIALOG);
            return true;
        }
        return false;
    }

    private static String keyOf(Achieve achieve) {
        if (achieve instanceof PeriodTask) {
            return achieve.getId() + "#" + ((PeriodTask) achieve).getReachedIndex();
        }
        return achieve.getId();
    }

    static boolean containsKey(String shown, String key) {
        if (shown == null || shown.isEmpty()) {
            return false;
        }
        for (String s : shown.split(",")) {
            if (s.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
