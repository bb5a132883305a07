/*
 * Singleton that fetches a remote ad configuration and the device's city over HTTP, then routes
 * banner, interstitial, reward, full-screen and timed ad requests to one of two channel objects.
 * loadConfig starts both fetches, whose callbacks fill the shared tbAdConfig and mcityName fields.
 * initAdChannel must run before any show method, because those methods call the ttChannel and
 * mMetaChannel it creates. Each getOpen* method decides per call: an hour-window switch can turn
 * the ad off, a city in the shield list forces the META channel, and otherwise random picks a
 * channel by configured weights. Timestamps throttle interstitial and full-screen ads.
 */
package com.yd.sdk.m233ad.config;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yd.sdk.api.BannerLister;
import com.yd.sdk.api.FullScreenLister;
import com.yd.sdk.api.RewardLister;
import com.yd.sdk.m233ad.meta.MetaChannel;
import com.yd.sdk.m233ad.tt.TTChannel;
import com.yd.sdk.m233ad.utils.LogUtils;
import com.yd.sdk.m233ad.utils.StringUtil;
import com.yd.sdk.m233ad.utils.TToast;
import com.yd.sdk.m233ad.utils.net.BaseJsonParse;
import com.yd.sdk.m233ad.utils.net.HttpConnectionHelper;
import com.yd.sdk.m233ad.utils.net.WebAccessThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class BmobMgr {
    private static final BmobMgr sBmobMgr = new BmobMgr();
    public static BmobMgr getInstance() {
        return sBmobMgr;
    }
    private BmobMgr() {
    }

    /**
     * Game id sent as the "gameId" parameter of the config request.
     */
    private String appId;
    /**
     * 获取广告配置信息
     *
     * @param appId 游戏id
     */
    public void loadConfig(String appId) {
        // Must be set before loadBmob builds its request map.
        this.appId = appId;
        // Results are applied only inside callbacks; until they arrive tbAdConfig is null and
        // every getter falls back to its default.
        loadBmob();
        loadMyCity();
    }

    public TTChannel ttChannel;
    public MetaChannel mMetaChannel;

    public void initAdChannel(Activity activity) {
        LogUtils.d("初始化渠道 initAdChannel ...");
        // Seeding both timestamps with the current time means the first interstitial waits 60 s
        // and the first full-screen ad waits getCoolTime() ms after init.
        lastFullVideoShowTime = System.currentTimeMillis();
        lastIntertShowTime = System.currentTimeMillis();
        ttChannel = new TTChannel();
        mMetaChannel = new MetaChannel();
        mMetaChannel.init(activity);
        ttChannel.init(activity);

        // Runs after both init calls because the default ads go through the channel objects just
        // created.
        loadDefaultAds();
    }


    private void loadDefaultAds() {
        // Returns without scheduling if tbAdConfig has not arrived yet, and this is its only call
        // site, so the timed loop starts only when the config is already loaded at init time.
        startTimiRewardAd();
        // After 1000 ms on the main looper the inner runnable is queued once more on the same
        // handler, then shows a banner with no listener.
        handler.postDelayed(()->{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //显示banner广告
                    Log.i("ydgame","显示默认广告");
                    showBannerAd(null);
                }
            });
        }, 1000);
    }

    private void startTimiRewardAd() {
        if (tbAdConfig == null){
            return;
        }
        // Read once here; the loop below keeps this delay even if the config later changes.
        Integer timeNum = getTimingTime();
        Log.i("ydgame","定时广告时长："+timeNum);
        // Zero or a negative value means no timed ads are scheduled.
        if (timeNum > 0){
            handler.postDelayed(()->{
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //显示定时广告，并按定时时长循环
                        Log.i("ydgame","定时定时广告");
                        showTimingAd();
                        // Re-posting itself makes the ad repeat every timeNum ms, e.g. 30000 gives
                        // one attempt every 30 s; nothing in this class removes the callback.
                        handler.postDelayed(this, timeNum);
                    }
                });
            }, timeNum);
            Log.i("ydgame","开启定时广告");
        }




    }


    /**
     * Delay in ms for the timed-ad loop, taken from the shield-city field when the current city is
     * shielded, else from the normal field; 0 without config.
     */
    public int getTimingTime() {
        if (tbAdConfig == null){
            return 0;
        }
        int t = 0;
        if (!isCityOpenReward()){
            t = tbAdConfig.getShieldCityTimingVideoCoolTime();
        }else {
            t = tbAdConfig.getNoShieldCityTimingVideoCoolTime();
        }
        return t;
    }



    /**
     * Wall-clock ms of the last dispatched full-screen and interstitial ad, compared against the
     * cool-downs below.
     */
    private long lastFullVideoShowTime = 0;
    private long lastIntertShowTime = 0;
    public void setShowFulVideo(){
        lastFullVideoShowTime = System.currentTimeMillis();
    }
    public void setShowIntertTime(){
        lastIntertShowTime = System.currentTimeMillis();
    }
    public boolean isCanPlayFullVideo(){
        // With no config getCoolTime() is 0, so any positive elapsed time passes.
        return System.currentTimeMillis() - lastFullVideoShowTime > getInstance().getCoolTime();
    }
    public boolean isCanPlayIntertAd(){
        // Fixed 60,000 ms gap for interstitials, independent of the remote config.
        return System.currentTimeMillis() - lastIntertShowTime > 60 * 1000;
    }
    /**
     * Bound to the main looper, so every delayed ad call runs on the UI thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Cool-down in ms between regular full-screen ads, chosen by city the same way as
     * getTimingTime; 0 without config.
     */
    public int getCoolTime() {

        if (tbAdConfig == null){
            return 0;
        }

        int t = 0;
        if (!isCityOpenReward()){
            t = tbAdConfig.getShieldCityNoTimingVideoCoolTime();
        }else {
            t = tbAdConfig.getNoShieldCityNoTimingVideoCoolTime();
        }

        return t;

    }
    /**
     * 获取当前广告是否开关(全屏是否开启)
     *
     * @return 开关状态 true 开关打开 | false 表示关闭
     */
    public boolean getFullScreenOpen() {
        if (tbAdConfig == null){
            return false;
        }
        String isOpen = null;
        if (!isCityOpenReward()) {
            isOpen = tbAdConfig.getShieldCityFullscreenSwitch();
        } else {
            isOpen = tbAdConfig.getNoShieldCityFullscreenSwitch();
        }
        // The switch string is an "start,end" hour window checked by getTimeOpen.
        return getTimeOpen(isOpen);
    }

    /**
     * 获取当前广告是否开关(定时是否开启)
     *
     * @return 开关状态 true 开关打开 | false 表示关闭
     */
    public boolean getTimingOpen() {
        if (tbAdConfig == null){
            return false;
        }
        String isOpen = null;
        if (!isCityOpenReward()) {
            isOpen = tbAdConfig.getShieldCityTimingSwitch();
        } else {
            isOpen = tbAdConfig.getNoShieldCityTimingSwitch();
        }
        return getTimeOpen(isOpen);
    }


    /**
     * 展示banner广告
     */
    public void showBannerAd(BannerLister lister) {
        // Clears any banner on both channels first, so a new call never leaves two banners
        // showing.
        hideBannerAd();

        // Channel is re-chosen on every call, so consecutive banners may come from different
        // channels.
        BmobType bmobType = getOpenBanner();
        if (bmobType == BmobType.BMOBTYPE_NONE) {
            showDebugTips("Banner广告已屏蔽！！！");
            return;
        }
        if (bmobType == BmobType.BMOBTYPE_CSJ) {
            showDebugTips("展示穿山甲 Banner！！！");
            ttChannel.showNativeBanner(lister);
        } else {
            showDebugTips("展示233 Banner！！！");
            mMetaChannel.showBannerAd(lister);
        }
    }

    public void hideBannerAd(){
        if (ttChannel!= null){
            ttChannel.hideNativeBanner();
        }
        if (mMetaChannel!= null){
            mMetaChannel.hideBanner();
        }
    }

    /**
     * 插屏广告
     */
    public void showInsertAd() {

        BmobType bmobType = getOpenInsert();

        if (bmobType == BmobType.BMOBTYPE_NONE){
            showDebugTips("插屏广告已屏蔽！！！");
            return;
        }
        LogUtils.d("show insertAd");
        // The cool-down is checked only after the switch, so a disabled interstitial never touches
        // the timestamp.
        if (!isCanPlayIntertAd()){
            LogUtils.d("展示插屏的间隔过短");
            showDebugTips("展示插屏的间隔过短！！！");
            return;
        }

        if (bmobType == BmobType.BMOBTYPE_CSJ){
            showDebugTips("展示穿山甲 插屏！！！");
            ttChannel.showNativeInsert();
        }else {
            showDebugTips("展示233 插屏！！！");
            mMetaChannel.showInsertAd();
        }
        // Stamped after dispatch whether or not the channel actually displayed anything.
        setShowIntertTime();
    }

    public void loadRewardAd() {

        LogUtils.d("load 激励视频！！！");
        // Both channels preload because either may be picked when the ad is shown.
        ttChannel.loadRewardAd();
        mMetaChannel.loadRewardAd();
    }

    /**
     * 奖励广告
     *
     * @param rewardLister 广告回调
     */
    public void showRewardAd(RewardLister rewardLister) {

        // No cool-down applies to reward ads; without config getOpenReward returns CSJ, so they
        // still play.
        BmobType bmobType = getOpenReward();
        if (bmobType == BmobType.BMOBTYPE_NONE){
            showDebugTips("激励视频已屏蔽！！！");
            return;
        }
        if (bmobType == BmobType.BMOBTYPE_CSJ){
            showDebugTips("播放穿山甲激励视频！！！");
            ttChannel.showRewardAd(rewardLister);
        }else {
            showDebugTips("播放233激励视频！！！");
            mMetaChannel.showRewardAd(rewardLister);
        }
    }


    /**
     * 全屏广告
     *
     * @param fullScreenLister 广告回调
     */
    public void showFullScreenAd(FullScreenLister fullScreenLister) {

        BmobType bmobType = getOpenFullScreen();

        if (bmobType == BmobType.BMOBTYPE_NONE){
            return;
        }
        LogUtils.d("showFullAd");
        // Gap is measured against getCoolTime(), which depends on whether the city is shielded.
        if (!isCanPlayFullVideo()){
            LogUtils.d("播放视频的间隔过短");
            showDebugTips("播放视频的间隔过短！！！");
            return;
        }

        if (bmobType == BmobType.BMOBTYPE_CSJ){
            showDebugTips("播放穿山甲全屏视频！！！");
            ttChannel.showFullScreenAd(fullScreenLister);
        }else {
            showDebugTips("播放233全屏视频！！！");
            mMetaChannel.showFullRewardAd(fullScreenLister);
        }
        setShowFulVideo();
    }

    /**
     * 全屏广告(不检查间隔)
     *
     * @param fullScreenLister 广告回调
     */
    public void showFullScreenNoCollAd(FullScreenLister fullScreenLister) {
        // Same routing as showFullScreenAd but skips the cool-down check and leaves
        // lastFullVideoShowTime untouched, so it does not delay the next regular full-screen ad.
        BmobType bmobType = getOpenFullScreen();
        if (bmobType == BmobType.BMOBTYPE_NONE){
            return;
        }

        if (bmobType == BmobType.BMOBTYPE_CSJ){
            showDebugTips("播放穿山甲全屏视频！！！");
            ttChannel.showFullScreenNoClloAd(fullScreenLister);
        }else {
            showDebugTips("播放233全屏视频！！！");
            mMetaChannel.showFullRewardNoCollAd(fullScreenLister);
        }



    }

    /**
     * 定时广告
     */
    public void showTimingAd() {
        // No cool-down here; frequency comes only from the repeating timer in startTimiRewardAd.
        BmobType bmobType = getOpenTimingAd();
        if (bmobType == BmobType.BMOBTYPE_NONE){
            return;
        }
        if (bmobType == BmobType.BMOBTYPE_CSJ){
            showDebugTips("播放穿山甲全屏视频！！！");
            ttChannel.showTimingAd();
        }else {
            showDebugTips("播放233全屏视频！！！");
            mMetaChannel.showTimingAd();
        }

    }

    /**
     * 获取广告信息
     */
    public void loadBmob() {
        try {
            WebAccessThread thread = new WebAccessThread("http://config.example/ad/heightenConfig/getAdConfig", false, new WebAccessThread.WebAccessResponse() {
                @Override
                public void onResponse(HttpConnectionHelper.ConnectResult connectResult) {
                    Log.i("ydgame", "response:" + connectResult.getResult() + ";code:" + connectResult.getResponseCode());
                    // Only an HTTP 200 with a non-empty body is parsed; otherwise tbAdConfig keeps
                    // its previous value.
                    if (connectResult != null && connectResult.getResponseCode() == 200 && StringUtil.isNotEmpty(connectResult.getResult())) {
                        BaseJsonParse.JsonBean tbAdHeightenConfigJsonBean = new TbAdHeightenConfigJsonParse().parseJson(connectResult.getResult());
                        if (tbAdHeightenConfigJsonBean != null && tbAdHeightenConfigJsonBean.getBean() != null) {
                            Log.i("ydgame", "tbAdHeightenConfigJsonBean:" + tbAdHeightenConfigJsonBean.toString());
                            // Replaces the config read by every getter; later calls see the new
                            // switches and weights at once.
                            tbAdConfig = (TbAdHeightenConfigJsonParse.TbAdHeightenConfig) tbAdHeightenConfigJsonBean.getBean();
                        } else {
                            Log.i("ydgame", "后台数据解析异常");
                        }
                    } else {
                        Log.i("ydgame", "后台配置信息获取失败");
                    }

                }
            });
            Map<String, Object> map = new HashMap<>();
            map.put("gameId", appId);
            thread.executeSafe(map);
        } catch (Exception e) {
            Log.i("ydgame", "获取当前城市失败");
            e.printStackTrace();
        }
    }
    private TbAdHeightenConfigJsonParse.TbAdHeightenConfig tbAdConfig;

    public void loadMyCity() {
        try {
            // Two independent city lookups; each success overwrites the city, so whichever
            // callback runs last decides it.
            WebAccessThread thread = new WebAccessThread("https://api.bilibili.com/x/web-interface/zone?jsonp=jsonp", false, new WebAccessThread.WebAccessResponse() {
                @Override
                public void onResponse(HttpConnectionHelper.ConnectResult connectResult) {
                    try {
                        if (connectResult != null && connectResult.getResponseCode() == 200 && StringUtil.isNotEmpty(connectResult.getResult())) {
                            JSONObject jsonObject = new JSONObject(connectResult.getResult());
                            // Requires a "data" object holding "city"; a missing key throws and is
                            // caught below, leaving the city unchanged.
                            String city = jsonObject.getJSONObject("data").getString("city");
                            Log.i("ydgame", "通过bilibili接口获取当前所在城市:" + city);
                            BmobMgr.getInstance().setCityName(city);
                        } else {
                            Log.i("ydgame", "通过bilibili接口获取当前城市失败");
                        }
                    } catch (Exception e) {
                        Log.i("ydgame", "通过bilibili接口解析当前城市失败", e);
                    }
                }
            });
            thread.executeSafe();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            WebAccessThread thread = new WebAccessThread("http://ip.geo.iqiyi.com/cityjson?format=json&ip=", false, new WebAccessThread.WebAccessResponse() {
                @Override
                public void onResponse(HttpConnectionHelper.ConnectResult connectResult) {
                    try {
                        if (connectResult != null && connectResult.getResponseCode() == 200 && StringUtil.isNotEmpty(connectResult.getResult())) {
                            JSONObject jsonObject = new JSONObject(connectResult.getResult());
                            String city = jsonObject.getJSONObject("data").getString("city");
                            Log.i("ydgame", "通过爱奇艺接口获取当前所在城市:" + city);
                            BmobMgr.getInstance().setCityName(city);
                        } else {
                            Log.i("ydgame", "通过爱奇艺接口获取当前城市失败");
                        }
                    } catch (Exception e) {
                        Log.i("ydgame", "通过爱奇艺接口解析当前城市失败", e);
                    }
                }
            });
            thread.executeSafe();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Used until a lookup succeeds, and matched against the config's shield list in
     * isCityOpenReward.
     */
    private String mcityName = "北京市，厦门市";

    public void setCityName(String cityName) {
        // Ignoring null keeps the last known city.
        if (cityName == null) {
            return;
        }
        mcityName = cityName;
    }

    /**
     * 获取当前广告类型(激励的)
     *
     * @return 广告类型
     */
    public BmobType getOpenReward() {
        if (tbAdConfig != null) {
            // Order of decision: hour window first, then city shield, then weighted pick.
            if (!getTimeOpen(tbAdConfig.getRewardadSwitch())) {
                return BmobType.BMOBTYPE_NONE;
            }
            if (!isCityOpenReward()) {
                return BmobType.BMOBTYPE_META;
            } else {
                // Position 0 is the META weight and position 1 the TT weight; e.g. weights 30 and
                // 70 give META about 30% of calls.
                List<Integer> integerList = Arrays.asList(tbAdConfig.getMetaRewardadWeight(), tbAdConfig.getTtRewardadWeight());
                int index = random(integerList);
                if (index == 0) {
                    return BmobType.BMOBTYPE_META;
                } else {
                    return BmobType.BMOBTYPE_CSJ;
                }
            }
        }
        // Without config reward ads default to CSJ, while every other ad type defaults to NONE.
        return BmobType.BMOBTYPE_CSJ;
    }

    /**
     * 获取当前广告类型(banner的)
     *
     * @return 广告类型
     */
    public BmobType getOpenBanner() {
        if (tbAdConfig != null) {

            if (!getTimeOpen(tbAdConfig.getBannerSwitch())) {
                return BmobType.BMOBTYPE_NONE;
            }

            if (!isCityOpenReward()) {
                return BmobType.BMOBTYPE_META;
            } else {
                List<Integer> integerList = Arrays.asList(tbAdConfig.getMetaBannerWeight(), tbAdConfig.getTtBannerWeight());
                int index = random(integerList);
                if (index == 0) {
                    return BmobType.BMOBTYPE_META;
                }
                return BmobType.BMOBTYPE_CSJ;
            }
        }
        return BmobType.BMOBTYPE_NONE;
    }

    /**
     * 获取当前广告类型(开屏的)
     *
     * @return 广告类型
     */
    public BmobType getOpenSplash() {
        if (tbAdConfig != null) {

            if (!getTimeOpen(tbAdConfig.getSplashSwitch())) {
                return BmobType.BMOBTYPE_NONE;
            }

            if (!isCityOpenReward()) {
                return BmobType.BMOBTYPE_META;
            } else {
                List<Integer> integerList = Arrays.asList(tbAdConfig.getMetaSplashWeight(), tbAdConfig.getTtSplashWeight());
                int index = random(integerList);
                if (index == 0) {
                    return BmobType.BMOBTYPE_META;
                }
                return BmobType.BMOBTYPE_CSJ;
            }
        }
        return BmobType.BMOBTYPE_NONE;
    }

    /**
     * 获取当前广告类型(全屏的)
     *
     * @return 广告类型
     */
    public BmobType getOpenFullScreen() {
        if (tbAdConfig != null) {

            // Uses getFullScreenOpen, whose hour window also depends on the city, unlike the
            // single switch used for reward, banner, splash and interstitial.
            if (!getFullScreenOpen()) {
                return BmobType.BMOBTYPE_NONE;
            }

            if (!isCityOpenReward()) {
                return BmobType.BMOBTYPE_META;
            } else {
                List<Integer> integerList = Arrays.asList(tbAdConfig.getMetaNoTimingVideoWeight(), tbAdConfig.getTtNoTimingVideoWeight());
                int index = random(integerList);
                if (index == 0) {
                    return BmobType.BMOBTYPE_META;
                }
                return BmobType.BMOBTYPE_CSJ;
            }
        }
        return BmobType.BMOBTYPE_NONE;
    }

    /**
     * 获取当前广告类型(定时的)
     *
     * @return 广告类型
     */
    public BmobType getOpenTimingAd() {
        if (tbAdConfig != null) {

            // Hour window comes from getTimingOpen, which picks the shield or normal switch by
            // city.
            if (!getTimingOpen()) {
                return BmobType.BMOBTYPE_NONE;
            }

            if (!isCityOpenReward()) {
                return BmobType.BMOBTYPE_META;
            } else {
                List<Integer> integerList = Arrays.asList(tbAdConfig.getMetaTimingVideoWeight(), tbAdConfig.getTtTimingVideoWeight());
                int index = random(integerList);
                if (index == 0) {
                    return BmobType.BMOBTYPE_META;
                }
                return BmobType.BMOBTYPE_CSJ;
            }
        }
        return BmobType.BMOBTYPE_NONE;
    }

    /**
     * 获取当前广告类型(插屏的)
     *
     * @return 广告类型
     */
    public BmobType getOpenInsert() {
        if (tbAdConfig != null) {

            if (!getTimeOpen(tbAdConfig.getInsertSwitch())) {
                return BmobType.BMOBTYPE_NONE;
            }
            if (!isCityOpenReward()) {
                return BmobType.BMOBTYPE_META;
            } else {
                List<Integer> integerList = Arrays.asList(tbAdConfig.getMetaInsertWeight(), tbAdConfig.getTtInsertWeight());
                int index = random(integerList);
                if (index == 0) {
                    return BmobType.BMOBTYPE_META;
                }
                return BmobType.BMOBTYPE_CSJ;
            }
        }

        return BmobType.BMOBTYPE_NONE;
    }

    /**
     * 城市是否开启广告
     *
     * @return false 表示当前城市在屏蔽列表中
     */
    public boolean isCityOpenReward() {

        // False only when a config is loaded and its shield value contains the current city name;
        // with no config every city counts as open.
        if (tbAdConfig != null && tbAdConfig.getCityShield().contains(mcityName)) {
            Log.i("ydgame", "当前所在的城市屏蔽广告");
            return false;
        }
        return true;
    }

    /**
     * Maps a channel to the code string "1" for CSJ, "2" for META and "0" for NONE or null.
     */
    public String getAdType(BmobType bmobType) {
        String adType = "0";
        if (bmobType == BmobType.BMOBTYPE_CSJ) {
            adType = "1";
        } else if (bmobType == BmobType.BMOBTYPE_META) {
            adType = "2";
        }
        return adType;
    }


    /**
     * Parses "start,end" as hours and returns true when start <= current local hour < end; e.g.
     * "8,22" is open at 21:30 and closed at 22:00. Parts after the second are ignored.
     */
    public boolean getTimeOpen(String is) {
        Date date = new Date();
        int hours = date.getHours();
        String strs[] = is.split(",");
        // Fewer than two parts, or non-integer parts below, mean closed; a window like "22,6" is
        // never open because no hour is both >= 22 and < 6.
        if (strs.length < 2) {
            return false;
        }
        int ti0 = 0;
        int tj1 = 0;
        try {
            ti0 = Integer.parseInt(strs[0]);
            tj1 = Integer.parseInt(strs[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }

        if (hours >= ti0 && hours < tj1) {
            return true;
        }
        return false;
    }

    public void showDebugTips(String message){
        if (tbAdConfig == null){
            return;
        }
        // Toasts appear only when the config's debug flag equals "1"; without config nothing is
        // shown.
        if (BmobType.AD_Switch_OPEN2.equals(tbAdConfig.getIsDebug())) {
            TToast.show(ttChannel.getContext(), message);
        }
    }
    /**
     * Weighted pick returning an index into luckys: prefix sums become boundaries, e.g. [30,70]
     * gives [0,30,100] and num in 0..99; scanning from the end, num >= 30 returns 1 and anything
     * lower returns 0.
     */
    public int random(List<Integer> luckys) {
        List<Integer> weights = new ArrayList<>(luckys.size() + 1);
        Integer idx = 0;
        weights.add(idx);
        for (int tmp : luckys) {
            idx += tmp;
            weights.add(idx);
        }
        Random r = new Random();
        // All-zero weights give total 1, so num is 0 and index 0 is returned.
        int total = idx > 0 ? idx : 1;
        int num = r.nextInt(total);
        int index = 0;
        // Stops at i = 1, so an index equal to the list size is never returned; a zero-weight
        // entry is skipped because its boundary equals the next one.
        for (int i = weights.size() - 1; i > 0; i--) {
            if (num >= weights.get(i)) {
                index = i;
                break;
            }
        }
        return index;
    }
}
