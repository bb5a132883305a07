package com.minovex.adsdk.adsdk_lib.impl;

import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;

/**
 * What a task definition knows of the group set it belongs to.
 */
public class AdSdkContext {

    private final ADGroupSet groupSet;

    public AdSdkContext(ADGroupSet groupSet) {
        this.groupSet = groupSet;
    }

    public ADGroupSet getGroupSet() {
        return groupSet;
    }

    /**
     * The app's placement id (the group set's ad id, e.g. "reward01").
     */
    public String getPlacementId() {
        return groupSet.getAdId();
    }

    public IADGroup getAdGroup() {
        return groupSet;
    }

    /**
     * A task changed its state outside the task callbacks (failed = false: it now has an ad).
     */
    public void onTaskUpdated(AdTaskDefinition task, boolean failed) {
        groupSet.onTaskUpdated(task, failed);
    }
}
