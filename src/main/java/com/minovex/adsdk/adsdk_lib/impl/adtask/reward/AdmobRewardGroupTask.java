/*
 * Defines the rewarded task for an ad group. It creates AdmobRewardTask objects with the shared
 * platform registry and adds a test device id when logging is enabled. When the group reports
 * S_FALSE, it resets its own loaded state. The constructor sets requestMode to 1 in place of the
 * base value.
 */
package com.minovex.adsdk.adsdk_lib.impl.adtask.reward;

import com.minovex.adsdk.adsdk_lib.AdSdkManager;
import com.minovex.adsdk.adsdk_lib.impl.ADPlatformChannel;
import com.minovex.adsdk.adsdk_lib.impl.AdLog;
import com.minovex.adsdk.adsdk_lib.impl.AdPlatformRegistry;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTask;
import com.minovex.adsdk.adsdk_lib.impl.adtask.AdTaskDefinition;
import com.minovex.adsdk.adsdk_lib.notify.ADPlatform;
import com.minovex.adsdk.adsdk_lib.notify.IADGroup;
import com.minovex.adsdk.adsdk_lib.notify.IADTask;
import com.minovex.adsdk.adsdk_lib.impl.AdSdkContext;

public class AdmobRewardGroupTask extends AdTaskDefinition {

    public AdmobRewardGroupTask(AdSdkContext adConfig, ADPlatform adPlatform, String adUnitID) {
        super(adConfig, adPlatform, adUnitID);

        requestMode = 1;
    }

    @Override
    protected AdTask createAdTask() {
        AdPlatformRegistry adPlatformRegistry = getSdkContext().getGroupSet().getPlatformRegistry();
        // This stays empty unless logging is enabled; then the AdMob channel's test device id is
        // used. AdmobRewardTask adds a test device only when the id is non-empty.
        String testDeviceId = "";
        if(!AdSdkManager.getLogDisabled().booleanValue()) {
            ADPlatformChannel channel = adPlatformRegistry.getChannel(ADPlatform.AdMob, true);
            testDeviceId = channel.getTestDeviceId();
        }
        return new AdmobRewardTask(adPlatformRegistry, adUnitId, testDeviceId);
    }

    @Override
    protected void refresh() {
        super.refresh();
    }

    @Override
    public void onGroupStatusChanged(IADGroup.ADGroup_Status adGroup_status) {
        super.onGroupStatusChanged(adGroup_status);

        // When the group reports S_FALSE, a loaded task drops back from S_OK to None, because
        // every AdmobRewardTask uses the one shared rewarded video instance. Without this reset,
        // this task would keep reporting S_OK for an ad it may not hold.
        if (adGroup_status == IADGroup.ADGroup_Status.S_FALSE && GetState() == IADTask.ADTask_State.S_OK) {
            AdLog.log(getTaskName() + " 由于AdMob Reward视频的单例性质, 重置状态S_OK-->None");
            setState(IADTask.ADTask_State.None);
        }
    }
}
