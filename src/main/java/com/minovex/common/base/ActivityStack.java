/*
 * Tracks live activities in creation order through the lifecycle callbacks. Each created activity
 * is pushed once, destroyed ones are removed wherever they sit, and the most recent remaining one
 * is reported as the top. The stack field becomes null when it empties and is rebuilt on the next
 * push, so each method checks for null first.
 */
package com.minovex.common.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Stack;

public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private Stack<Activity> activities = new Stack<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        pushActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    public Activity getTopActivity() {
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        return activities.peek();
    }

    private void pushActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<>();
        }

        // An instance already on the stack is not pushed again, so it is never listed twice.
        if (!activities.contains(activity)) {
            activities.push(activity);
        }
    }

    private void removeActivity(Activity activity) {
        if (activities == null) {
            return;
        }

        activities.remove(activity);

        if (activities.size() == 0) {
            activities = null;
        }
    }

    /**
     * Pops from the top, so the newest activity finishes first; the zero transition arguments
     * suppress the exit animation. The stack is left empty rather than null, and later destroyed
     * callbacks find nothing to remove.
     */
    public void finishAll() {
        if (activities == null) {
            return;
        }

        while(!activities.isEmpty()) {
            Activity activity = activities.pop();
            if (activity != null) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
