// Stand-in for the Tencent GDT ad SDK (not served by any registry): banner size, -1 = full width,
// -2 = wrap content.
package com.qq.e.ads.banner;

public class ADSize {
    public static final ADSize BANNER = new ADSize(-1, -2);

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
