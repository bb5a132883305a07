/*
 * Configures the TeaAgent library at init and passes activity resume and pause through to it.
 * AnalyzeDispatcher calls it only when the asdk platform is enabled.
 */
package com.minovex.common.analyze;

import android.app.Application;
import android.content.Context;

import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.EventUtils;

class AsdkTracker {

    public static void init(Application ctx) {

        TeaAgent.init(TeaConfigBuilder.create(ctx)
                .setAppName("pbn_android")
                .setChannel("asdk")
                .setAid(0)
                .createTeaConfig());
        TeaAgent.setDebug(false);

        // 用户注册
        EventUtils.setRegister("hello", true);
        // Runs with fixed arguments on every init, after TeaAgent is configured.
        EventUtils.setPurchase("abc", "def", "ghi", 0, "jkl","mno", true, 0);

    }

    public static void onResume(Context ctx) {
        TeaAgent.onResume(ctx);
    }

    public static void onPause(Context ctx) {
        TeaAgent.onPause(ctx);
    }

}
