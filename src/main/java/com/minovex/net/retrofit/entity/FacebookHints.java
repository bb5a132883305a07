package com.minovex.net.retrofit.entity;

import java.util.List;

/**
 * Hint gift behind a shared Facebook link: how many users opened it, how many gifts are left, and
 * the chance of each hint count. Field names are the JSON names.
 */
public class FacebookHints {
    public int user_count;
    public int remaining_count;
    public List<HintProbabilityBean> hint_probability;

    public static class HintProbabilityBean {
        public int hint;
        public double probability;
    }
}
