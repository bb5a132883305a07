/*
 * Tracks one ad platform's SDK start-up as a small state machine. startInit moves it to
 * Initializing, and finishInit later sets Success or Failure and notifies the waiting listeners on
 * the main thread. Listeners are held until that notification and then dropped.
 */
package com.minovex.adsdk.adsdk_lib.adplatform;

import com.minovex.adsdk.adsdk_lib.impl.thread.MainThreadRunner;

import java.util.HashSet;
import java.util.Set;

public class AdPlatformInitializer {

    public ADPlatformSDKInitState getInitState() {
        return initState;
    }

    public void setInitState(ADPlatformSDKInitState initState) {
        this.initState = initState;
    }

    ADPlatformSDKInitState initState = ADPlatformSDKInitState.None;

    Set<InitListener> initListeners = null;

    public interface InitListener {
        void onInitFinished(boolean success);
    }

    /**
     * Returns false while a start is running or after success, so the caller skips a second start.
     * From None or Failure it returns true, so a retry may begin.
     */
    public boolean startInit() {
        ADPlatformSDKInitState initState = getInitState();

        if (initState == ADPlatformSDKInitState.Initializing
                || initState == ADPlatformSDKInitState.Success) {
            // already initializing or initialized
            return false;
        }

        setInitState(ADPlatformSDKInitState.Initializing);
        return true;
    }

    public void finishInit(final boolean success) {

        MainThreadRunner.runOnMainThread(new MainThreadRunner.HandlerCallback() {
            @Override
            public void onHandler() {
                setInitState(success ? ADPlatformSDKInitState.Success : ADPlatformSDKInitState.Failure);
                notifyListeners(success);
            }
        });
    }


    public void addInitListener(InitListener listener) {
        if (initListeners == null) {
            initListeners = new HashSet<>();
        }
        initListeners.add(listener);
    }

    public void notifyListeners(boolean success) {
        if (initListeners == null) {
            return;
        }

        for (InitListener listener : initListeners) {
            listener.onInitFinished(success);
        }

        // Cleared so each listener fires once; a listener added after this waits for a later
        // finishInit.
        initListeners.clear();
    }
}
