/*
 * A static entry point that a host game calls to drive ads and analytics. applicationInit prepares
 * the ad holder, loads the remote config keyed by the game id and starts Umeng statistics. init
 * stores the Activity and asks BmobMgr to set up the ad channel. Every show or hide call moves
 * onto the UI thread and hands off to the BmobMgr singleton; banner and interstitial requests wait
 * another 2000 ms first. The "2" variants use the stored Activity, so init must run before them.
 * sendEvent turns a JSON string into a Umeng custom event.
 */
package com.yd.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.yd.sdk.m233ad.RGlobal;
import com.yd.sdk.m233ad.config.BmobMgr;
import com.yd.sdk.m233ad.tt.TTAdManagerHolder;
import com.yd.sdk.m233ad.umeng.UmMgr;
import com.yd.sdk.m233ad.utils.LogUtils;
import com.yd.sdk.m233ad.utils.PlacementIdUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdApi {

    /**
     * Set only by init. showInstertAd2 and showFullVideo2 dereference it, so calling either of
     * them before init throws NullPointerException.
     */
    public static Activity mActvity;

    /**
     * 初始化应用：广告SDK、云配置、友盟统计
     * @param context
     */
    public static void applicationInit(Context context) {

        TTAdManagerHolder.init(context);

        //获取自己的游戏id表名
        String gameId = PlacementIdUtil.getOtherPlacements(context).get("game_id");
        BmobMgr.getInstance().loadConfig(gameId);

        //初始化友盟
        UmMgr.getInstance().initUm(context);

        RGlobal.setContext(context);

        //獲取ID
        HashMap<String, String> umIdHashMap = PlacementIdUtil.getPlacements(context, "umeng");
        // The app key comes from the "umeng" placement group and the channel comes from the other
        // placements; the final null is the push secret argument of UMConfigure.init.
        UMConfigure.init(context, umIdHashMap.get("app_key"), PlacementIdUtil.getOtherPlacements(context).get("channel"),UMConfigure.DEVICE_TYPE_PHONE, null);
        //页面采集模式：自动采集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        //日志开关
        UMConfigure.setLogEnabled(true);
    }


    /**
     * 保存当前Activity，并在UI线程中初始化广告渠道
     * @param activity
     */

    public static void init(final Activity activity) {
        mActvity = activity;
        // runOnUiThread runs the task at once when the caller is already on the UI thread;
        // otherwise it queues the task there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BmobMgr.getInstance().initAdChannel(activity);
            }
        });
    }

    /**
     * 展示Banner的接口
     * @param activity
     * @param bannerLister
     */
    public static void showBanner(final Activity activity, final BannerLister bannerLister) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity argument is used only to reach the UI thread. The banner request
                // itself is then posted to the main looper, so it starts about 2000 ms after the
                // call.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        BmobMgr.getInstance().showBannerAd(bannerLister);
                    }
                }, 2000);

            }
        });
    }

    /**
     * 隐藏Banner的接口
     * @param activity
     */
    public static void hideBanner(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BmobMgr.getInstance().hideBannerAd();
            }
        });

    }

    /**
     * 显示插屏接口
     * @param activity
     */
    public static void showInstertAd(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        BmobMgr.getInstance().showInsertAd();
                    }
                }, 2000);
            }
        });

    }
    /**
     * Works like showInstertAd, with the same 2000 ms delay, but it uses the Activity saved by
     * init instead of taking one as a parameter.
     */
    public static void showInstertAd2() {
        mActvity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        BmobMgr.getInstance().showInsertAd();
                    }
                }, 2000);
            }
        });

    }

    /**
     * 显示激励广告接口
     * @param activity
     * @param rewardLister
     */
    public static void showRewardAd(Activity activity, final RewardLister rewardLister) {
        // Unlike the banner and interstitial calls, rewarded and full-screen ads are requested
        // with no extra delay.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BmobMgr.getInstance().showRewardAd(rewardLister);
            }
        });

    }

    /**
     * 显示全屏广告接口
     * @param activity
     * @param fullScreenLister
     */
    public static void showFullVideo(Activity activity,final FullScreenLister fullScreenLister) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BmobMgr.getInstance().showFullScreenAd(fullScreenLister);
            }
        });

    }

    /**
     * Works like showFullVideo, but it relies on mActvity having been set by init.
     */
    public static void showFullVideo2(final FullScreenLister fullScreenLister) {
        mActvity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BmobMgr.getInstance().showFullScreenAd(fullScreenLister);
            }
        });

    }


    /**
     * 发送自定义打点事件
     * @param json 参数
     */
    public static void sendEvent(String json) {

        // A null json throws NullPointerException here, before the try block, because only
        // JSONException is caught.
        LogUtils.d("打点日志：" + json.toString());

        try {
            JSONObject data = new JSONObject(json);
            // 事件名（参数key）
            String eventId = data.getString("eventId");

            Iterator<String> keys = data.keys();

            Map<String, String> mapValue = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value, eventId included, is taken in its string form; numbers and
                // booleans are converted to text.
                String value = data.getString(key);
                mapValue.put(key, value);
            }
            // 调用友盟发送自定义事件
            UmMgr.getInstance().sendCustomEvent(eventId, mapValue);
        } catch (JSONException e) {
            // Malformed JSON or a missing eventId is only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }


    /**
     * The host must call these from its own onResume and onPause so that Umeng can measure
     * sessions.
     */
    public static void onResume(Activity context) {
        MobclickAgent.onResume(context);
    }

    public static void  onPause(Activity context) {
        MobclickAgent.onPause(context);
    }

}
