/*
 * Loads a remote key-value configuration for A/B testing and serves typed lookups from it. init
 * starts an RxJava chain on the io scheduler: loadConfigBean prefers the locally cached JSON
 * (except in log mode) and otherwise requests it over the network. handleInitResult then runs on
 * the main thread, stores the inner map in data, notifies the listener and reports every key. A
 * cache hit is followed by refreshConfig, which fetches a newer config in the background and
 * persists it through saveRemoteConfig without replacing the in-memory map. A network result is
 * persisted directly, and each request carries a group id taken from ABTestPrefStorage or a random
 * draw below 1000.
 */
package com.minovex.abtest;

import android.content.Context;
import android.text.TextUtils;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.AppUpdateListener;
import com.minovex.abtest.localcache.ABTestLocalCache;
import com.minovex.abtest.localcache.ABTestRequestClient;
import com.minovex.abtest.model.ABTestDataBean;
import com.minovex.analyze.ActLaunchAnalyze;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.BusinessDefaults;
import com.minovex.business.CdnConfig;
import com.minovex.business.color.abtest.ColorAbChecker;
import com.minovex.business.main.MainLogger;
import com.minovex.data.time.ActiveDays;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.PrefUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 获取远程动态配置, 进行AB分组验证等
 *
 */
public class ABTestManager {

    /**
     * Outcome handed to InitListener.onInitComplete; a missing bean, missing inner data and a
     * thrown error all map to ERROR_PARSE.
     */
    public enum StatusType {
        REMOTE_SUCCESS, LOCAL_SUCCESS, ERROR_PARSE, ERROR_FAILURE
    }

    /**
     * Double-checked locking singleton; volatile makes the fully constructed instance visible to
     * other threads before they skip the lock.
     */
    private static volatile ABTestManager instance;
    /**
     * Inner config map from the last successful init, written on the main thread; it stays null
     * until init completes with data, and background refreshes only write the cache, so new values
     * take effect on a later init.
     */
    private volatile Map<String, Object> data;
    /**
     * Doubles as a debug switch: when true, the local cache is skipped, debugGroupId is honoured
     * and reading before init throws.
     */
    private boolean logEnabled;
    /**
     * Created by init and holds every subscription started here, so refreshConfig and
     * saveRemoteConfig need init to have run first.
     */
    private CompositeDisposable disposables;

    private ABTestPrefStorage storage;
    /**
     * Memoised per process by getGroupId and sent as abTestGroupId with every config request.
     */
    String groupId = null;

    // 测试时使用外部全局指定分组
    String debugGroupId = null;

    public static ABTestManager getInstance() {
        if (instance == null) {
            synchronized (ABTestManager.class) {
                if (instance == null) {
                    instance = new ABTestManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置是否开启log
     */
    public ABTestManager setLogEnabled(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    /**
     * 查询当前的AB分组并初始化
     */
    public void init(InitListener listener) {
        // Kept across repeated init calls so earlier subscriptions stay in the same container.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        initConfig(listener);
    }

    public String getString(String key, String defValue) {
        return getValue(key, String.class, defValue);
    }

    public int getInt(String key, int defValue) {
        return getValue(key, Integer.class, defValue);
    }

    /**
     * Only the exact string "on" counts as enabled; a stored value that is not a String falls back
     * to defValue, which is then compared.
     */
    public boolean isSwitchOn(String key, String defValue) {
        return "on".equals(getValue(key, String.class, defValue));
    }

    /**
     * Returns the stored value when its runtime class equals cls exactly; a String is parsed when
     * Integer or Long is requested, e.g. "42" for getInt gives 42, while "abc" throws
     * NumberFormatException, which is caught so defValue is returned.
     */
    public <T> T getValue(String key, Class<T> cls, T defValue) {
        // Throws only in log mode; otherwise a read before init just returns defaults.
        checkInitialized(key);

        if (data == null || !data.containsKey(key)) {
            if (logEnabled) {
                Logger.debug("ABTest", "key: " + key + "  defaultValue: " + defValue);
            }
            return defValue;
        }

        Object value = data.get(key);
        try {
            // Exact class equality, not isAssignableFrom, so a number stored as another boxed type
            // does not match and falls through.
            if (value != null && value.getClass().equals(cls)) {
                if (logEnabled) {
                    Logger.debug("ABTest", "key: " + key + "  value: " + value);
                }
                return (T) value;
            } else if (value != null && value.getClass().equals(String.class)) {
                if (cls.equals(Integer.class)) {
                    return (T) Integer.valueOf((String) value);
                } else if (cls.equals(Long.class)) {
                    return (T) Long.valueOf((String) value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (logEnabled) {
            Logger.debug("ABTest", "key: " + key + "  defaultValue: " + defValue);
        }
        return defValue;
    }

    private void checkInitialized(String key) {
        if (logEnabled && data == null) {
            MainLogger.logEvent("Error ! ABTest has not init!:" + key);
            throw new RuntimeException("Error ! ABTest has not init!:" + key);
        }
    }

    /**
     * Observable.just seeds one item so loadConfigBean runs on the io thread; toList turns an
     * empty result into an empty list, which becomes a null bean for handleInitResult instead of
     * no callback at all.
     */
    private void initConfig(InitListener listener) {
        disposables.add(
                Observable.just("")
                        .flatMap(s -> loadConfigBean(s))
                        .toList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(list -> {
                            handleInitResult(listener, list.isEmpty() ? null : list.get(0));
                        }, throwable -> {
                            handleInitError(listener, throwable);
                        })
        );
    }

    /**
     * Emits the cached bean marked local when it parses and has data, otherwise the network
     * response; a bean whose data is null is still emitted so handleInitResult can report
     * data_error, and only a null bean yields an empty Observable.
     */
    private Observable<ABTestDataBean> loadConfigBean(String s) throws Exception {
        ABTestDataBean dataBean = null;
        // In log mode the cache is bypassed so every init reflects the server.
        if (!logEnabled) {
            // 更快获取远程版本同时返回本地配置数据
            String localDatas = ABTestLocalCache.read(App.getInstance());
            if (!TextUtils.isEmpty(localDatas)) {
                try {
                    dataBean = GsonUtil.getGson().fromJson(localDatas, ABTestDataBean.class);
                    // Marks the bean so handleInitResult refreshes it rather than saving it again.
                    dataBean.setLocal(true);
                } catch (Exception e) {
                    Logger.error("ABTest", "local data parse error");
                }
            }
        }
        if (dataBean == null || dataBean.getData() == null) {
            // 本地没有数据, 联网获取
            String result = requestConfig("0");
            if (logEnabled) {
                Logger.info("ABTest", "fetchConfig result:" + result);
            }
            dataBean = GsonUtil.getGson().fromJson(result, ABTestDataBean.class);
        }

        if (dataBean == null || dataBean.getData() == null) {
            // 数据有问题
            if (dataBean == null) {
                return Observable.empty();
            }
        }

        return Observable.just(dataBean);
    }

    /**
     * Checks three levels: bean, its Data wrapper and the inner map. A null bean comes from the
     * empty list in initConfig and is reported as network_error; anything else missing is
     * data_error, and both notify ERROR_PARSE.
     */
    private void handleInitResult(InitListener listener, ABTestDataBean dataBean) throws Exception {
        if (dataBean == null || dataBean.getData() == null || dataBean.getData().getData() == null) {
            if (dataBean == null) {
                MainLogger.logEvent("请求BI失败!");
                PbnAnalyze.UserStatus.logLoadConfig("network_error");
                ActLaunchAnalyze.setLoadConfig("network_error");

            } else {
                PbnAnalyze.UserStatus.logLoadConfig("data_error");
                if (logEnabled) {
                    Logger.info("ABTest", "配置数据异常");
                }
                ActLaunchAnalyze.setLoadConfig("data_error");
            }

            if (listener != null) {
                listener.onInitComplete(StatusType.ERROR_PARSE);
            }
        } else {
            ABTestDataBean.Data remoteData = dataBean.getData();
            // Assigned before the listener fires so values can be read inside onInitComplete.
            this.data = remoteData.getData();

            if (dataBean.isLocal()) {
                if (listener != null) {
                    listener.onInitComplete(StatusType.LOCAL_SUCCESS);
                }
                // Cache hit: serve cached values now and ask the server for changes since the
                // cached configVersion.
                refreshConfig(remoteData.getConfigVersion());
            } else {
                if (listener != null) {
                    listener.onInitComplete(StatusType.REMOTE_SUCCESS);
                }
                // Fresh network data is written to the cache for the next launch.
                saveRemoteConfig(dataBean);
            }

            PbnAnalyze.UserStatus.logLoadConfig("success");
            ActLaunchAnalyze.setLoadConfig("success");

            // 上报所有的ab测试结果
            reportAllConfigs();
        }
    }

    /**
     * Runs when the chain throws, for example when fromJson rejects a malformed response; logged
     * the same way as bad data.
     */
    private void handleInitError(InitListener listener, Throwable throwable) throws Exception {
        MainLogger.logEvent("请求BI失败!");
        PbnAnalyze.UserStatus.logLoadConfig("data_error");

        if (logEnabled) {
            Logger.info("ABTest", "配置数据异常");
        }
        ActLaunchAnalyze.setLoadConfig("data_error");
        if (listener != null) {
            listener.onInitComplete(StatusType.ERROR_PARSE);
        }
    }


    /**
     * Background refresh after a cache hit; results only reach storage through applyUpdate, never
     * the data field.
     */
    private void refreshConfig(String configVersion) {
        disposables.add(Observable.just(configVersion)
                .flatMap(s -> fetchConfigBean(s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataBean -> {
                    applyUpdate(dataBean);
                }, throwable -> {
                    logUpdateError(throwable);
                })
        );
    }

    /**
     * An empty response is logged as a network failure and completes without emitting, so
     * applyUpdate is not called.
     */
    private Observable<ABTestDataBean> fetchConfigBean(String configVersion) throws Exception {
        String result = requestConfig(resolveConfigVersion(configVersion));
        if (logEnabled) {
            Logger.info("ABTest", "fetchConfig result:" + result);
        }

        if (TextUtils.isEmpty(result)) {
            MainLogger.logEvent("请求BI失败!");
            PbnAnalyze.UserStatus.logLoadConfig("network_error");
            ActLaunchAnalyze.setLoadConfig("network_error");

            return Observable.empty();
        } else {
            ABTestDataBean dataBean = GsonUtil.getGson().fromJson(result, ABTestDataBean.class);
            return Observable.just(dataBean);
        }
    }

    private void applyUpdate(ABTestDataBean dataBean) throws Exception {
        // A response without an inner map means no update since configVersion or a parse problem;
        // the existing cache is kept.
        if (dataBean == null || dataBean.getData() == null || dataBean.getData().getData() == null) {
            //服务端返回数据 或 解析出现问题
            MainLogger.logEvent("请求BI成功, 配置无更新或更新数据解析失败!");
        } else {
            saveRemoteConfig(dataBean);
        }
    }

    private static void logUpdateError(Throwable throwable) throws Exception {
        Logger.error("ABTest", "update error");
    }

    /**
     * Falls back to "0" (full download) when the cached version is missing or
     * AppUpdateListener.installPending is set; a cached "17" is sent as "17" otherwise.
     */
    private String resolveConfigVersion(String configVersion) {
        // 如果配置版本号存在，则走好版本号，如果版本号不可信，则全量更新
        if (TextUtils.isEmpty(configVersion) || AppUpdateListener.installPending) {
            return "0";
        }
        return configVersion;
    }

    /**
     * Writes on the io thread with no observeOn, so the logging callbacks also run there.
     */
    private void saveRemoteConfig(ABTestDataBean newDataBean) {
        disposables.add(Observable.just(newDataBean)
                .map(bean -> persistConfig(bean))
                .subscribeOn(Schedulers.io())
                .subscribe(version -> {
                    logSaveSuccess(version);
                }, throwable -> {
                    logSaveError(throwable);
                })
        );
    }

    /**
     * Serialises the whole bean to JSON for ABTestLocalCache, updates the CDN flag and, for older
     * users, pins imageGroupNum once in preferences; returns the config version for logging.
     */
    private String persistConfig(ABTestDataBean newDataBean) throws Exception {
        if (newDataBean != null && newDataBean.getData() != null) {
            String dataStr = GsonUtil.toJson(newDataBean);
            // getString reads the in-memory data, so during a refresh this uses the values loaded
            // at init, not those in the new bean.
            CdnAbTestUtil.setCdnAbTest(getString("cdn_abtest", "off"));
            ABTestLocalCache.write(App.getInstance(), dataStr);

            if (ActiveDays.isOlderUser()) {
                // Written only while empty, so an older user keeps the first image group saved.
                String hadStoredNum = PrefUtils.getString("key_1_15_0_imageGroupNum", "");
                if (TextUtils.isEmpty(hadStoredNum)) {
                    String imageGroupNum = getString("imageGroupNum", "c");
                    PrefUtils.putString("key_1_15_0_imageGroupNum", imageGroupNum);
                    if (logEnabled) {
                        Logger.info("ABTest", ActiveDays.isOlderUser() + ": olderUser set image group number :" + imageGroupNum);
                    }
                }
            }

        }
        return newDataBean.getData().getConfigVersion();
    }


    private static void logSaveSuccess(String newConfigVersion) throws Exception {
        MainLogger.logEvent("保存服务端配置至缓存 ver: " + newConfigVersion);
        Logger.error("ABTest", "update local config success:" + newConfigVersion);
    }


    private static void logSaveError(Throwable throwable) throws Exception {
        Logger.error("ABTest", "update local config error");
    }

    /**
     * Returns null without a network; otherwise sends group id, config version, country and
     * language to the URL from CdnConfig.
     */
    private String requestConfig(String configVersion) {

        if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
            return null;
        }

        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("abTestGroupId", getGroupId());//分组id
        paramsMap.put("version", "2.3.6");// 版本号
        paramsMap.put("configVersion", configVersion);
        paramsMap.put("app", "paint.by.number.pixel.art.coloring.drawing.puzzle");//包名

        String country = BusinessDefaults.getCountryCode();
        paramsMap.put("country", country);
        String language = Locale.getDefault().getLanguage();
        // Hong Kong and Taiwan get a "_tw" suffix, e.g. language "zh" with country "HK" becomes
        // "zh_tw".
        if ("hk".equalsIgnoreCase(country) || "tw".equalsIgnoreCase(country)) {
            language += "_tw";
        }
        paramsMap.put("language", language);// zh/en/zh_tw

        if (logEnabled) {
            Logger.info("ABTest", "fetchConfig params:" + paramsMap);
        }

        ABTestRequestClient.init(App.getInstance());

        return ABTestRequestClient.request(CdnConfig.getSecondUrl(), paramsMap);
    }

    /**
     * 获取分组id
     */
    public String getGroupId() {
        // Debug override applies only in log mode.
        if (logEnabled && !TextUtils.isEmpty(debugGroupId)) {
            return debugGroupId;
        }

        // Older users get a fresh random id once per process, which also overwrites the stored
        // one; others reuse the stored id and draw a random one only when it is empty or "-1".
        if (groupId == null) {
            if (ActiveDays.isOlderUser()) {
                // 老用户全部用新的
                groupId = generateGroupId(App.getInstance());

            } else {
                groupId = loadGroupId(App.getInstance());
                if ("-1".equals(groupId) || TextUtils.isEmpty(groupId)) {
                    groupId = generateGroupId(App.getInstance());
                }
            }
        }
        return groupId;
    }

    private String loadGroupId(Context context) {
        // Stored group id, or "-1" when absent; then user_tag is copied in as the group id, and if
        // that is also unset it is -1 too, so getGroupId goes on to draw a random id.
        String tag = "" + getStorage().getGroupId(context);
        boolean isNeedCreate = tag.equals("-1");
        if (isNeedCreate) {
            int userTag = loadUserTag(context);
            tag = String.valueOf(userTag);
            getStorage().saveGroupId(context, userTag);
        }
        return tag;
    }

    private ABTestPrefStorage getStorage() {
        if (storage == null) {
            storage = new ABTestPrefStorage();
        }
        return storage;
    }

    private String generateGroupId(Context context) {
        // Uniform in 0..999 and persisted as the stored group id.
        int random = (new Random().nextInt(1000));
        String tag = String.valueOf(random);
        getStorage().saveGroupId(context, Integer.parseInt(tag));
        return tag;
    }

    private int loadUserTag(Context context) {
        return getStorage().getUserTag(context);
    }

    private void reportAllConfigs() {
        // Each key is reported once analytics is ready; reportConfig reads data when it runs, so
        // it sees the map current at that moment.
        for (String key : data.keySet()) {
            PbnAnalyze.runWhenReady(() -> reportConfig(key));
        }
    }

    private void reportConfig(String key) {
        Object value = data.get(key);
        if (value != null) {
            // 上报
            PbnAnalyze.AbTest.logAbTest(key, value.toString());
        }
    }

    public interface InitListener {
        void onInitComplete(StatusType type);
    }

    /**
     * 设置图片组
     */
    public void setHardcodeGroupNum(String groupNum) {
        // Empty input is ignored, so this method cannot clear an override once set.
        if (!TextUtils.isEmpty(groupNum)) {
            PrefUtils.putString("abtest_hardcode_group_num", groupNum);
        }
    }

    /**
     * Checks in order: hardcoded override, plan A for user tags outside 80..89, the value pinned
     * by persistConfig, then the live config defaulting to "c". Under plan A, tag 85 skips to the
     * pinned value, while tag -1 (unset) returns "a".
     */
    public String getImageGroupNum() {
        checkInitialized("getImageGroupNum");
        String hardcodeNum = PrefUtils.getString("abtest_hardcode_group_num");
        if (!TextUtils.isEmpty(hardcodeNum)) {
            return hardcodeNum;
        }

        //取用户编号而不是getGroupId
        int userTag = loadUserTag(App.getInstance());

        if (ColorAbChecker.isAbPlanA() && (userTag < 80 || userTag >= 90)) {
            //老用户 并且是A/B方案，则还是使用A方案，否则继续
            if (logEnabled) {
                Logger.info("ABTest", "老用户 并且是A/B方案，则还是使用A方案！");
            }
            return "a";
        }
        String configGroupNum = PrefUtils.getString("key_1_15_0_imageGroupNum", "");
        if (TextUtils.isEmpty(configGroupNum)) {
            return getString("imageGroupNum", "c");
        } else {
            return configGroupNum;
        }
    }
}
