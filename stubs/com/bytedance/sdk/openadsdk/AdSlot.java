// Stand-in for the Pangle (ByteDance/CSJ) ad SDK com.bytedance.sdk.openadsdk (not served by any registry): an ad request.
package com.bytedance.sdk.openadsdk;

/**
 * Holds an ad request built by its Builder. Only the code id, ad count, reward name and reward
 * amount are kept; the deep-link, size, user ID, orientation and media-extra setters ignore their
 * argument, unlike Pangle.
 */
public class AdSlot {
    private final Builder b;

    private AdSlot(Builder b) {
        this.b = b;
    }

    public String getCodeId() {
        return b.codeId;
    }

    public int getAdCount() {
        return b.adCount;
    }

    public String getRewardName() {
        return b.rewardName;
    }

    public int getRewardAmount() {
        return b.rewardAmount;
    }

    public static class Builder {
        private String codeId;
        private int adCount = 1;
        private String rewardName;
        private int rewardAmount;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setAdCount(int count) {
            adCount = count;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setRewardName(String name) {
            rewardName = name;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            rewardAmount = amount;
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setMediaExtra(String extra) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
