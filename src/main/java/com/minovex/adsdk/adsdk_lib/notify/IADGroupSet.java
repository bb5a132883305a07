package com.minovex.adsdk.adsdk_lib.notify;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * All ad sources configured for one ad id (e.g. "reward01"), as the UI layer sees them.
 */
public interface IADGroupSet {

    boolean IsCanShowAD();

    boolean IsRequestFinish();

    void StartRequest();

    void SetNotify(IADGroupSetNotify notify);

    void ShowAD(Activity activity);

    void ShowAD(ViewGroup container);

    void SetAllowUserCloseAD(boolean allow);

    boolean IsShowing();

    void CloseAD();

    IADTask GetADTaskByTaskID(String taskId);
}
