/*
 * Three public hint counts; each constructor fills a prefix of them and leaves the rest 0, e.g.
 * new HintQuota(3, 1) gives 3, 1, 0.
 */
package com.minovex.business.freeHint.model;

public class HintQuota {

    public int freeHints;
    public int adHints;
    public int bonusHints;


    public HintQuota(int freeHints) {
        this.freeHints = freeHints;
    }

    public HintQuota(int freeHints, int adHints) {
        this.freeHints = freeHints;
        this.adHints = adHints;
    }

    public HintQuota(int freeHints, int adHints, int bonusHints) {
        this.freeHints = freeHints;
        this.adHints = adHints;
        this.bonusHints = bonusHints;
    }
}
