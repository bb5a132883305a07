package com.minovex.common.util;

import java.util.List;

public class DbQueryUtils {

    /**
     * Returns the row at index of a query result, or null when the list is null or has no such
     * row. For example, an empty list with index 0 gives null.
     */
    public static <T> T queryOne(List<T> rows, int index) {
        if (rows == null || index < 0 || index >= rows.size()) {
            return null;
        }
        return rows.get(index);
    }
}
