// Stand-in for the ByteDance TeaAgent (AppLog) SDK (not served by any registry): standard events,
// kept in TeaAgent.EVENTS; nothing is sent.
package com.ss.android.common.lib;

import com.ss.android.common.applog.TeaAgent;

public class EventUtils {
    public static void setRegister(String method, boolean success) {
        TeaAgent.EVENTS.add("register:" + method + ":" + success);
    }

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean success, int currencyAmount) {
        TeaAgent.EVENTS.add("purchase:" + contentType + ":" + contentName + ":" + contentId + ":" + contentNumber
                + ":" + paymentChannel + ":" + currency + ":" + success + ":" + currencyAmount);
    }
}
