package com.minovex.business.freeHint;

import java.util.ArrayList;
import java.util.List;

/**
 * 观察者模式
 */
public class HintListenerHub {

    /**
     * Created lazily without locking. Duplicates are kept; a listener is removed through
     * getListeners().
     */
    private List<HintListener> listeners;


    public static HintListenerHub getInstance() {
        if (instance == null) {
            synchronized (HintListenerHub.class) {
                if (instance == null) {
                    instance = new HintListenerHub();
                }
            }
        }
        return instance;
    }

    private static volatile HintListenerHub instance;

    public List<HintListener> getListeners() {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        return listeners;
    }

    /**
     * Adding the same listener twice notifies it twice. This singleton keeps an added listener
     * until it is removed from getListeners().
     */
    public void addListener(HintListener listener) {
        getListeners().add(listener);
    }

    /**
     * Null entries are skipped. Adding a listener from inside a callback throws
     * ConcurrentModificationException.
     */
    public void notifyHintCount(int hintCount) {
        for (HintListener listener : getListeners()) {
            if (listener != null) {
                listener.onHintCount(hintCount);
            }

        }
    }

    public void notifyPlanChanged(String planType) {
        for (HintListener listener : getListeners()) {
            if (listener != null) {
                listener.onPlanChanged(planType);
            }

        }
    }

    public void notifyHintStatus(int value) {
        for (HintListener listener : getListeners()) {
            if (listener != null) {
                listener.onHintStatus(value);
            }
        }
    }


}
