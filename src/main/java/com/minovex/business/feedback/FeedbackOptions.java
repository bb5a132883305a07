/*
 * Holds the score tables for the feedback dialog. A score on the 10 to 50 scale picks a
 * description string. A score of 50 gets four positive labels, and any other score gets nine
 * negative ones. Each call builds a new LinkedList of FeedbackTag, each tag pairing a one-letter
 * code with a string resource.
 */
package com.minovex.business.feedback;

import com.tapgames.coloringtap.R;

import java.util.LinkedList;
import java.util.List;

class FeedbackOptions {

    /**
     * Accepts only 10, 20, 30, 40 or 50; any other value throws a RuntimeException.
     */
    static int starToDescRes(int score) {
        if (score == 50) {
            return R.string.pbn_feedback_desc_star5;
        } else if (score == 40) {
            return R.string.pbn_feedback_desc_star4;
        } else if (score == 30) {
            return R.string.pbn_feedback_desc_star3;
        } else if (score == 20) {
            return R.string.pbn_feedback_desc_star2;
        } else if (score == 10) {
            return R.string.pbn_feedback_desc_star1;
        } else {
            throw new RuntimeException("logic err");
        }
    }

    /**
     * Any score other than 50, even one outside the scale, falls through to the negative list.
     */
    static List<FeedbackTag> getOptions(int score) {
        if (score == 50) {
            return positiveOptions();
        } else {
            return negativeOptions();
        }
    }

    private static List<FeedbackTag> positiveOptions() {
        List<FeedbackTag> items = new LinkedList<>();
        items.add(new FeedbackTag("B", R.string.pbn_feedback_perfect_color_compose));
        items.add(new FeedbackTag("C", R.string.pbn_feedback_perfect_style));
        items.add(new FeedbackTag("D", R.string.pbn_feedback_perfect_experience));
        items.add(new FeedbackTag("E", R.string.pbn_feedback_amazing_picture));
        return items;
    }

    private static List<FeedbackTag> negativeOptions() {
        List<FeedbackTag> items = new LinkedList<>();
        items.add(new FeedbackTag("F", R.string.pbn_feedback_good_picture_theme));
        items.add(new FeedbackTag("G", R.string.pbn_feedback_bad_picture_theme));
        items.add(new FeedbackTag("H", R.string.pbn_feedback_boring_picture));
        items.add(new FeedbackTag("I", R.string.pbn_feedback_bad_compose));
        items.add(new FeedbackTag("J", R.string.pbn_feedback_small_and_complex));
        items.add(new FeedbackTag("K", R.string.pbn_feedback_bad_color_order));
        items.add(new FeedbackTag("L", R.string.pbn_feedback_dummy_picture));
        items.add(new FeedbackTag("M", R.string.pbn_feedback_bad_style));
        // List order follows insertion, so code A comes last.
        items.add(new FeedbackTag("A", R.string.pbn_feedback_tort));

        return items;
    }

    /**
     * Pairs a short code with the string resource shown for it; both fields are final.
     */
    public static class FeedbackTag {
        public final int labelRes;
        public final String code;

        FeedbackTag(String code , int labelRes) {
            this.code = code;
            this.labelRes = labelRes;
        }
    }
}
