// Stand-in for the Royhook/YD ad SDK glue com.yd.sdk (vendored, not served by any registry): parses the ad
// config the backend returns for a game (getAdConfig). Switches are "start,end" hour windows, weights pick
// between 233 (meta) and Pangle (tt), cool times are in milliseconds, cityShield lists the shielded cities.
// A missing field reads as 0, or "" (closed) for a switch.
package com.yd.sdk.m233ad.config;

import com.yd.sdk.m233ad.utils.net.BaseJsonParse;

import org.json.JSONObject;

public class TbAdHeightenConfigJsonParse extends BaseJsonParse {

    @Override
    protected Object parseBean(JSONObject data) {
        TbAdHeightenConfig c = new TbAdHeightenConfig();
        c.shieldCityTimingVideoCoolTime = data.optInt("shieldCityTimingVideoCoolTime", 0);
        c.noShieldCityTimingVideoCoolTime = data.optInt("noShieldCityTimingVideoCoolTime", 0);
        c.shieldCityNoTimingVideoCoolTime = data.optInt("shieldCityNoTimingVideoCoolTime", 0);
        c.noShieldCityNoTimingVideoCoolTime = data.optInt("noShieldCityNoTimingVideoCoolTime", 0);
        c.metaRewardadWeight = data.optInt("metaRewardadWeight", 0);
        c.ttRewardadWeight = data.optInt("ttRewardadWeight", 0);
        c.metaBannerWeight = data.optInt("metaBannerWeight", 0);
        c.ttBannerWeight = data.optInt("ttBannerWeight", 0);
        c.metaSplashWeight = data.optInt("metaSplashWeight", 0);
        c.ttSplashWeight = data.optInt("ttSplashWeight", 0);
        c.metaNoTimingVideoWeight = data.optInt("metaNoTimingVideoWeight", 0);
        c.ttNoTimingVideoWeight = data.optInt("ttNoTimingVideoWeight", 0);
        c.metaTimingVideoWeight = data.optInt("metaTimingVideoWeight", 0);
        c.ttTimingVideoWeight = data.optInt("ttTimingVideoWeight", 0);
        c.metaInsertWeight = data.optInt("metaInsertWeight", 0);
        c.ttInsertWeight = data.optInt("ttInsertWeight", 0);
        c.shieldCityFullscreenSwitch = data.optString("shieldCityFullscreenSwitch", "");
        c.noShieldCityFullscreenSwitch = data.optString("noShieldCityFullscreenSwitch", "");
        c.shieldCityTimingSwitch = data.optString("shieldCityTimingSwitch", "");
        c.noShieldCityTimingSwitch = data.optString("noShieldCityTimingSwitch", "");
        c.rewardadSwitch = data.optString("rewardadSwitch", "");
        c.bannerSwitch = data.optString("bannerSwitch", "");
        c.splashSwitch = data.optString("splashSwitch", "");
        c.insertSwitch = data.optString("insertSwitch", "");
        c.cityShield = data.optString("cityShield", "");
        c.isDebug = data.optString("isDebug", "");
        return c;
    }

    public static class TbAdHeightenConfig {
        private int shieldCityTimingVideoCoolTime;
        private int noShieldCityTimingVideoCoolTime;
        private int shieldCityNoTimingVideoCoolTime;
        private int noShieldCityNoTimingVideoCoolTime;
        private int metaRewardadWeight;
        private int ttRewardadWeight;
        private int metaBannerWeight;
        private int ttBannerWeight;
        private int metaSplashWeight;
        private int ttSplashWeight;
        private int metaNoTimingVideoWeight;
        private int ttNoTimingVideoWeight;
        private int metaTimingVideoWeight;
        private int ttTimingVideoWeight;
        private int metaInsertWeight;
        private int ttInsertWeight;
        private String shieldCityFullscreenSwitch;
        private String noShieldCityFullscreenSwitch;
        private String shieldCityTimingSwitch;
        private String noShieldCityTimingSwitch;
        private String rewardadSwitch;
        private String bannerSwitch;
        private String splashSwitch;
        private String insertSwitch;
        private String cityShield;
        private String isDebug;

        public int getShieldCityTimingVideoCoolTime() {
            return shieldCityTimingVideoCoolTime;
        }

        public int getNoShieldCityTimingVideoCoolTime() {
            return noShieldCityTimingVideoCoolTime;
        }

        public int getShieldCityNoTimingVideoCoolTime() {
            return shieldCityNoTimingVideoCoolTime;
        }

        public int getNoShieldCityNoTimingVideoCoolTime() {
            return noShieldCityNoTimingVideoCoolTime;
        }

        public int getMetaRewardadWeight() {
            return metaRewardadWeight;
        }

        public int getTtRewardadWeight() {
            return ttRewardadWeight;
        }

        public int getMetaBannerWeight() {
            return metaBannerWeight;
        }

        public int getTtBannerWeight() {
            return ttBannerWeight;
        }

        public int getMetaSplashWeight() {
            return metaSplashWeight;
        }

        public int getTtSplashWeight() {
            return ttSplashWeight;
        }

        public int getMetaNoTimingVideoWeight() {
            return metaNoTimingVideoWeight;
        }

        public int getTtNoTimingVideoWeight() {
            return ttNoTimingVideoWeight;
        }

        public int getMetaTimingVideoWeight() {
            return metaTimingVideoWeight;
        }

        public int getTtTimingVideoWeight() {
            return ttTimingVideoWeight;
        }

        public int getMetaInsertWeight() {
            return metaInsertWeight;
        }

        public int getTtInsertWeight() {
            return ttInsertWeight;
        }

        public String getShieldCityFullscreenSwitch() {
            return shieldCityFullscreenSwitch;
        }

        public String getNoShieldCityFullscreenSwitch() {
            return noShieldCityFullscreenSwitch;
        }

        public String getShieldCityTimingSwitch() {
            return shieldCityTimingSwitch;
        }

        public String getNoShieldCityTimingSwitch() {
            return noShieldCityTimingSwitch;
        }

        public String getRewardadSwitch() {
            return rewardadSwitch;
        }

        public String getBannerSwitch() {
            return bannerSwitch;
        }

        public String getSplashSwitch() {
            return splashSwitch;
        }

        public String getInsertSwitch() {
            return insertSwitch;
        }

        public String getCityShield() {
            return cityShield;
        }

        public String getIsDebug() {
            return isDebug;
        }

        @Override
        public String toString() {
            return "TbAdHeightenConfig{" + "shieldCityTimingVideoCoolTime=" + shieldCityTimingVideoCoolTime + ", "
                    + "noShieldCityTimingVideoCoolTime=" + noShieldCityTimingVideoCoolTime + ", "
                    + "shieldCityNoTimingVideoCoolTime=" + shieldCityNoTimingVideoCoolTime + ", "
                    + "noShieldCityNoTimingVideoCoolTime=" + noShieldCityNoTimingVideoCoolTime + ", "
                    + "metaRewardadWeight=" + metaRewardadWeight + ", "
                    + "ttRewardadWeight=" + ttRewardadWeight + ", "
                    + "metaBannerWeight=" + metaBannerWeight + ", "
                    + "ttBannerWeight=" + ttBannerWeight + ", "
                    + "metaSplashWeight=" + metaSplashWeight + ", "
                    + "ttSplashWeight=" + ttSplashWeight + ", "
                    + "metaNoTimingVideoWeight=" + metaNoTimingVideoWeight + ", "
                    + "ttNoTimingVideoWeight=" + ttNoTimingVideoWeight + ", "
                    + "metaTimingVideoWeight=" + metaTimingVideoWeight + ", "
                    + "ttTimingVideoWeight=" + ttTimingVideoWeight + ", "
                    + "metaInsertWeight=" + metaInsertWeight + ", "
                    + "ttInsertWeight=" + ttInsertWeight + ", "
                    + "shieldCityFullscreenSwitch=" + shieldCityFullscreenSwitch + ", "
                    + "noShieldCityFullscreenSwitch=" + noShieldCityFullscreenSwitch + ", "
                    + "shieldCityTimingSwitch=" + shieldCityTimingSwitch + ", "
                    + "noShieldCityTimingSwitch=" + noShieldCityTimingSwitch + ", "
                    + "rewardadSwitch=" + rewardadSwitch + ", "
                    + "bannerSwitch=" + bannerSwitch + ", "
                    + "splashSwitch=" + splashSwitch + ", "
                    + "insertSwitch=" + insertSwitch + ", "
                    + "cityShield=" + cityShield + ", "
                    + "isDebug=" + isDebug + "}";
        }
    }
}
