/*
 * Parses a pipe-separated area list into a map from area id to an Area holding the center row,
 * center column and pixel count.
 */
package com.minovex.data.parser;

import android.text.TextUtils;

import com.minovex.color.fill.data.core.Area;

import java.util.HashMap;

public class CenterParser {

    public static HashMap<Integer, Area> parse(String input) {
        if (TextUtils.isEmpty(input)) return new HashMap<>();
        //格式如： areaId,centerRow,centerCol,pixelCount | areaId2... | ...
        String[] areaStrings = input.split("\\|");
        HashMap<Integer, Area> areaMap = new HashMap<>();
        for (String item : areaStrings) {
            String[] infoStrings = item.split(",");
            // Each item needs four integer fields with no spaces, or parsing throws; "3,10,20,150"
            // maps 3 to Area(10,20,150), and a repeated area id keeps its last entry.
            int areaId = Integer.valueOf(infoStrings[0]);
            int centerRow = Integer.valueOf(infoStrings[1]);
            int centerCol = Integer.valueOf(infoStrings[2]);
            int pixelCount = Integer.valueOf(infoStrings[3]);

            Area info = new Area(centerRow, centerCol, pixelCount);
            areaMap.put(areaId, info);
        }
        return areaMap;

    }
}
