/*
 * Parses a pipe-separated plan string into PlanRegion objects, one per item, kept in input order.
 */
package com.minovex.data.parser;

import android.text.TextUtils;

import com.minovex.data.model.PlanRegion;

import java.util.HashSet;

public class PlanParser {

    public static PlanRegion[] parsePlans(String input) {
        if (TextUtils.isEmpty(input)) return new PlanRegion[0];
        //原始格式 123,234,456#FFFFFF|333,234#00FFFF|...
        String[] raw = input.split("\\|");
        PlanRegion[] plans = new PlanRegion[raw.length];
        for (int i = 0; i < raw.length; i++) {
            // Each item needs "#" and then six hex digits, which get an opaque "#FF" prefix:
            // "1,2#00FFFF" gives areas {1,2} and color "#FF00FFFF". "1,2#" throws, because split
            // drops the trailing empty field.
            String[] infos = raw[i].split("#");
            PlanRegion plan = new PlanRegion();
            plan.areas = parseAreaIds(infos[0]);
            plan.color = "#FF" + infos[1];
            plans[i] = plan;
        }
        return plans;
    }

    private static HashSet<Integer> parseAreaIds(String areasRaw) {
        if (TextUtils.isEmpty(areasRaw)) return new HashSet<>();
        String[] areas = areasRaw.split(",");
        int length = areas.length;
        HashSet<Integer> ids = new HashSet<>();
        for (int i = 0; i < length; i++) {
            ids.add(Integer.valueOf(areas[i]));
        }
        return ids;
    }
}
