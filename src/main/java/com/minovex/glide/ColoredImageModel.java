package com.minovex.glide;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

/**
 * Glide model for a picture fetched by url and re-encoded by ColoredUrlLoaderFactory. The model
 * is its own cache key (ObjectKey), so equals/hashCode pick memory-cache hits and toString names
 * the disk-cache entry.
 */
public class ColoredImageModel {
    /** Remote (or file:// / assets://) address of the picture. */
    public String url;
    /** When set, the fetched bytes are also written to this path. */
    public String savePath;
    /** The fetched data carries a header before the image bytes. */
    public boolean needDealHeader;
    /** Width and height the decoded bitmap is scaled to; null keeps the source size. */
    public int[] targetSize;
    /** The picture is shown as a coloured work. */
    public boolean colored;
    /** The work's own thumb file, if any. */
    public File thumbFile;
    /** Bitmap size of the work (ColorWorkStore.bitmapSizeFor). */
    public int[] bitmapSize;
    /** Anything else that should tell two requests apart. */
    public Object extra;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ColoredImageModel)) {
            return false;
        }
        ColoredImageModel that = (ColoredImageModel) o;
        return needDealHeader == that.needDealHeader
                && colored == that.colored
                && Objects.equals(url, that.url)
                && Objects.equals(savePath, that.savePath)
                && Arrays.equals(targetSize, that.targetSize)
                && Objects.equals(thumbFile, that.thumbFile)
                && Arrays.equals(bitmapSize, that.bitmapSize)
                && Objects.equals(extra, that.extra);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(url, savePath, needDealHeader, colored, thumbFile, extra);
        result = 31 * result + Arrays.hashCode(targetSize);
        result = 31 * result + Arrays.hashCode(bitmapSize);
        return result;
    }

    @Override
    public String toString() {
        return "ColoredImageModel{url=" + url
                + ", savePath=" + savePath
                + ", needDealHeader=" + needDealHeader
                + ", targetSize=" + Arrays.toString(targetSize)
                + ", colored=" + colored
                + ", thumbFile=" + thumbFile
                + ", bitmapSize=" + Arrays.toString(bitmapSize)
                + ", extra=" + extra + "}";
    }
}
