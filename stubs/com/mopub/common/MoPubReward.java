// Stand-in for the MoPub SDK (not served by any registry): the reward of a rewarded video.
package com.mopub.common;

public class MoPubReward {
    private final String label;
    private final int amount;

    public MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isSuccessful() {
        return true;
    }
}
