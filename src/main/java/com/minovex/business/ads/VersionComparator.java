/*
 * Compares dotted version strings one part at a time as integers.
 */
package com.minovex.business.ads;

public class VersionComparator {

    /**
     * Returns 0 for any text that Integer.parseInt rejects, e.g. "beta", "" or a number too large
     * for an int.
     */
    private static int parseSafe(String n) {
        int num = 0;
        try {
            num = Integer.parseInt(n);
        } catch (NumberFormatException ignore) {

        }
        return num;
    }

    /**
     * Returns 1, -1 or 0. A null version or a missing part counts as 0. Example: "2.3.10" against
     * "2.3.6" differs at the third part, 10 > 6, giving 1; "1.0" against "1" gives 0.
     */
    public static int compareVersion(String version1, String version2) {
        String[] v1 = version1 == null ? null : version1.split("\\.");
        String[] v2 = version2 == null ? null : version2.split("\\.");
        int size1 = v1 == null ? 0 : v1.length;
        int size2 = v2 == null ? 0 : v2.length;
        int size = Math.max(size1, size2);
        for (int i = 0; i < size; i++) {
            int num1 = i >= size1 ? 0 : (parseSafe(v1[i]));
            int num2 = i >= size2 ? 0 : (parseSafe(v2[i]));
            if (num1 > num2) {
                return 1;
            } else if (num1 < num2) {
                return -1;
            }
        }
        return 0;
    }

}
