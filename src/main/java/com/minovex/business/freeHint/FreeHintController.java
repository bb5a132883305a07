/*
 * Routes free-hint work to one of two implementations chosen by the A/B value "getdailyhints",
 * read again on each call with "a" as default. "b" uses PlanAManager and PlanAActivity, "c" uses
 * FreeHintManager, and any other value does nothing. start initializes the chosen manager with the
 * current activity before starting it, stop refreshes it, and openPlan shows its screen.
 */
package com.minovex.business.freeHint;

import androidx.fragment.app.FragmentActivity;

import com.minovex.abtest.ABTestManager;
import com.minovex.business.freeHint.dialog.FreeHintManager;
import com.minovex.business.freeHint.plan_a.PlanAActivity;
import com.minovex.business.freeHint.plan_a.PlanAManager;

public class FreeHintController {


    private FragmentActivity activity;

    /**
     * Later calls return the same instance, moved to their activity when it is another one.
     */
    public static FreeHintController getInstance(FragmentActivity activity) {
        if (instance == null) {
            synchronized (FreeHintController.class) {
                if (instance == null) {
                    instance = new FreeHintController(activity);
                }
            }
        }
        if (activity != null && instance.activity != activity) {
            // a new main screen (the old one closed): plans open on the screen now shown
            instance.activity = activity;
        }
        return instance;
    }

    /**
     * A direct call creates an instance apart from the one getInstance shares.
     */
    public FreeHintController(FragmentActivity activity) {
        this.activity = activity;
    }

    private static volatile FreeHintController instance;

    public void start() {
        // Any exception from the managers is swallowed here and in stop, so a failure leaves the
        // plan quietly unstarted; openPlan has no such guard.
        try {
            String type = getPlanType();
            if ("b".equals(type)) {
                PlanAManager.getInstance().init(activity);
                PlanAManager.getInstance().setupPlans();
            } else if ("c".equals(type)) {
                FreeHintManager.getInstance().init(activity);
                FreeHintManager.getInstance().start();
            }
        } catch (Exception e) {
        }
    }

    public void stop() {
        try {
            String type = getPlanType();
            if ("b".equals(type)) {
                PlanAManager.getInstance().refresh();
            } else if ("c".equals(type)) {
                FreeHintManager.getInstance().refreshStatus();
            }
        } catch (Exception e) {
        }
    }


    public void openPlan() {
        String type = getPlanType();
        if ("b".equals(type)) {
            PlanAActivity.start(activity);
        } else if ("c".equals(type)) {
            FreeHintManager.getInstance().show();
        }

    }

    /**
     * The value is read fresh each time, so start and a later openPlan may pick different plans if
     * it changes in between.
     */
    private String getPlanType() {
        return ABTestManager.getInstance().getString("getdailyhints", "a");
    }


}
