/*
 * Creates RewardStateAd tasks and reports its state from the task's own load state rather than
 * from its stored state.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;

public class RewardStateTask extends AdTaskDefinition {
    public RewardStateTask(AdSdkContext adConfig, ADPlatform adPlatform, String adUnitID) {
        super(adConfig, adPlatform, adUnitID);
    }

    @Override
    protected AdTask createAdTask() {
        return new RewardStateAd(adUnitId);
    }

    @Override
    public IADTask.ADTask_State GetState() {
        RewardStateAd task = (RewardStateAd) getTask();
        // With no task created yet, the definition reports E_FAIL.
        if (task == null) {
            return IADTask.ADTask_State.E_FAIL;
        }
        IADTask.ADTask_State subState = task.getLoadState();

        // GetState has side effects. If the task has loaded while this definition is still
        // Requesting, the definition adopts S_OK and notifies the context. That lets a caller
        // polling GetState move it forward. Each call also logs the task's state.
        if (subState == IADTask.ADTask_State.S_OK && getCurrentState() == IADTask.ADTask_State.Requesting) {
            setState(subState);

            adContext.onTaskUpdated(this, false);
        }
        AdLog.log(task.getName() + "状态：" + stateToString(subState));
        return subState;
    }
}
