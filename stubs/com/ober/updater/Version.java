// Stand-in for the com.ober.updater library (not served by any registry): a dotted app version
// "major.minor.patch", compared part by part.
package com.ober.updater;

public class Version implements Comparable<Version> {
    public final int major;
    public final int minor;
    public final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /** "2.3.6" gives 2.3.6, "2.3" gives 2.3.0; a part that is no number counts as 0. */
    public static Version parse(String text) {
        int[] parts = new int[3];
        if (text != null) {
            String[] split = text.trim().split("\\.");
            for (int i = 0; i < split.length && i < 3; i++) {
                try {
                    parts[i] = Integer.parseInt(split[i].replaceAll("[^0-9].*$", ""));
                } catch (NumberFormatException e) {
                    parts[i] = 0;
                }
            }
        }
        return new Version(parts[0], parts[1], parts[2]);
    }

    @Override
    public int compareTo(Version other) {
        if (major != other.major) {
            return Integer.compare(major, other.major);
        }
        if (minor != other.minor) {
            return Integer.compare(minor, other.minor);
        }
        return Integer.compare(patch, other.patch);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        return (major * 1000 + minor) * 1000 + patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
