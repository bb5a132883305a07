/*
 * Maps a short edge in pixels to a power-of-two texture size from 256 to 1024; for example, 720
 * gives 768 and 347 gives 256.
 */
package com.minovex.common.util;

public class TextureSizes {

    public static int pickSize(int shortEdge) {
        if (shortEdge >= 896) {
            return 1024;
        }

        if (shortEdge >= 640) {
            return 768;
        }

        if (shortEdge >= 348){
            return 512;
        }

        return 256;
    }
}
