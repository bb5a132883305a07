package com.minovex.color.fill.filler;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;

/**
 * Pixel work of the fill engine, shared by the fill machine and the thumb drawer.
 * <p>
 * The region map is a picture whose every area is painted in one flat RGB colour; that 24-bit
 * value (alpha ignored) is the area id. Pixels of an id that no block lists (the lines between
 * areas, usually black) are never filled. The edit bitmap is a bitmap of the region map's size
 * that fills are written into, unfilled areas keep the base colour. With a texture (the coloured
 * layer of a "colored" picture, same size), a filled area takes the texture's pixels instead of a
 * flat colour.
 */
public class FillColorFillerN {

    /**
     * Bytes searched for an image signature when a file carries a header.
     */
    private static final int MAX_HEADER = 4096;

    private final boolean withCenters;
    private Bitmap centerBitmap;

    private int width;
    private int height;
    /**
     * Per pixel, the dense index of its area.
     */
    private int[] areaOfPixel;
    /**
     * Dense index to area id.
     */
    private int[] ids;
    /**
     * Pixels of area k are order[start[k]] .. order[start[k + 1] - 1].
     */
    private int[] start;
    private int[] order;
    private int[] minX;
    private int[] minY;
    private int[] maxX;
    private int[] maxY;
    private final HashMap<Integer, Integer> indexOfId = new HashMap<>();
    private String centerMapString;

    private Bitmap editBitmap;
    private int baseColor = Color.WHITE;
    private Bitmap texture;

    private FillColorFillerN(boolean withCenters, Bitmap centerBitmap) {
        this.withCenters = withCenters;
        this.centerBitmap = centerBitmap;
    }

    /**
     * @param withCenters  compute the label centres of every area when the region map is set
     * @param centerBitmap the picture at the region map's size; its dark drawn pixels are kept free
     *                     of labels. May be null.
     */
    public static FillColorFillerN create(boolean withCenters, Bitmap centerBitmap) {
        return new FillColorFillerN(withCenters, centerBitmap);
    }

    /**
     * Where the image data of a downloaded or cached picture file starts. Files may carry a header
     * before the image; the first PNG, JPEG or WebP signature within the first 4096 bytes marks the
     * start. Without any signature there the whole data is taken as the image (0).
     */
    public int getDataOffset(byte[] data, int length) {
        if (data == null) {
            return 0;
        }
        int end = Math.min(Math.min(length, data.length), MAX_HEADER);
        for (int i = 0; i + 3 < end; i++) {
            int b0 = data[i] & 0xff;
            int b1 = data[i + 1] & 0xff;
            int b2 = data[i + 2] & 0xff;
            int b3 = data[i + 3] & 0xff;
            if (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G') {
                return i;
            }
            if (b0 == 0xff && b1 == 0xd8 && b2 == 0xff) {
                return i;
            }
            if (b0 == 'R' && b1 == 'I' && b2 == 'F' && b3 == 'F' && i + 11 < length
                    && data[i + 8] == 'W' && data[i + 9] == 'E' && data[i + 10] == 'B' && data[i + 11] == 'P') {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reads the region map and indexes its areas (and, when asked for, their label centres). The
     * bitmap is only read, so it may be reused by the caller afterwards.
     */
    public boolean setRegion(Bitmap region) {
        if (region == null || region.isRecycled()) {
            return false;
        }
        width = region.getWidth();
        height = region.getHeight();
        int n = width * height;
        int[] pixels = new int[n];
        region.getPixels(pixels, 0, width, 0, 0, width, height);

        indexOfId.clear();
        areaOfPixel = new int[n];
        int[] counts = new int[64];
        int[] idList = new int[64];
        int k = 0;
        int lastId = Integer.MIN_VALUE;
        int lastIndex = -1;
        for (int p = 0; p < n; p++) {
            int id = pixels[p] & 0xffffff;
            int index;
            if (id == lastId) {
                index = lastIndex;
            } else {
                Integer found = indexOfId.get(id);
                if (found == null) {
                    index = k++;
                    indexOfId.put(id, index);
                    if (index >= idList.length) {
                        idList = grow(idList);
                        counts = grow(counts);
                    }
                    idList[index] = id;
                } else {
                    index = found;
                }
                lastId = id;
                lastIndex = index;
            }
            areaOfPixel[p] = index;
            counts[index]++;
        }
        pixels = null;

        ids = new int[k];
        System.arraycopy(idList, 0, ids, 0, k);
        start = new int[k + 1];
        for (int i = 0; i < k; i++) {
            start[i + 1] = start[i] + counts[i];
        }
        int[] next = new int[k];
        System.arraycopy(start, 0, next, 0, k);
        order = new int[n];
        minX = new int[k];
        minY = new int[k];
        maxX = new int[k];
        maxY = new int[k];
        java.util.Arrays.fill(minX, Integer.MAX_VALUE);
        java.util.Arrays.fill(minY, Integer.MAX_VALUE);
        java.util.Arrays.fill(maxX, -1);
        java.util.Arrays.fill(maxY, -1);
        for (int p = 0; p < n; p++) {
            int index = areaOfPixel[p];
            order[next[index]++] = p;
            int x = p % width;
            int y = p / width;
            if (x < minX[index]) minX[index] = x;
            if (x > maxX[index]) maxX[index] = x;
            if (y < minY[index]) minY[index] = y;
            if (y > maxY[index]) maxY[index] = y;
        }
        if (withCenters) {
            centerMapString = computeCenters();
        }
        centerBitmap = null;
        return true;
    }

    private static int[] grow(int[] array) {
        int[] bigger = new int[array.length * 2];
        System.arraycopy(array, 0, bigger, 0, array.length);
        return bigger;
    }

    /**
     * Label centre of every area: its pixel farthest from the area's edge and from the dark lines
     * of the centre bitmap (chamfer distance 3-4), with that distance as radius.
     */
    private String computeCenters() {
        int n = width * height;
        int[] dist = new int[n];
        int[] obstacle = null;
        if (centerBitmap != null && !centerBitmap.isRecycled()
                && centerBitmap.getWidth() == width && centerBitmap.getHeight() == height) {
            obstacle = new int[n];
            centerBitmap.getPixels(obstacle, 0, width, 0, 0, width, height);
        }
        final int inf = Integer.MAX_VALUE / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * width + x;
                int a = areaOfPixel[p];
                boolean seed = x == 0 || y == 0 || x == width - 1 || y == height - 1
                        || areaOfPixel[p - 1] != a || areaOfPixel[p + 1] != a
                        || areaOfPixel[p - width] != a || areaOfPixel[p + width] != a;
                if (!seed && obstacle != null) {
                    int c = obstacle[p];
                    int lum = (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
                    seed = Color.alpha(c) > 128 && lum < 100;
                }
                dist[p] = seed ? 3 : inf;
            }
        }
        obstacle = null;
        for (int y = 1; y < height; y++) {
            for (int x = 1; x < width - 1; x++) {
                int p = y * width + x;
                int d = dist[p];
                if (d <= 3) continue;
                d = Math.min(d, dist[p - 1] + 3);
                d = Math.min(d, dist[p - width] + 3);
                d = Math.min(d, dist[p - width - 1] + 4);
                d = Math.min(d, dist[p - width + 1] + 4);
                dist[p] = d;
            }
        }
        for (int y = height - 2; y >= 0; y--) {
            for (int x = width - 2; x >= 1; x--) {
                int p = y * width + x;
                int d = dist[p];
                if (d <= 3) continue;
                d = Math.min(d, dist[p + 1] + 3);
                d = Math.min(d, dist[p + width] + 3);
                d = Math.min(d, dist[p + width + 1] + 4);
                d = Math.min(d, dist[p + width - 1] + 4);
                dist[p] = d;
            }
        }
        int k = ids.length;
        int[] best = new int[k];
        int[] bestPixel = new int[k];
        java.util.Arrays.fill(bestPixel, -1);
        for (int p = 0; p < n; p++) {
            int a = areaOfPixel[p];
            if (dist[p] > best[a]) {
                best[a] = dist[p];
                bestPixel[a] = p;
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < k; i++) {
            int p = bestPixel[i];
            if (p < 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(ids[i]).append(',').append(p % width).append(',').append(p / width)
                    .append(',').append(Math.max(1, best[i] / 3));
        }
        return sb.toString();
    }

    /**
     * "id,x,y,radius" per area joined by '|', in region-map pixels; null unless made with centres.
     */
    public String getCenterMapString() {
        return centerMapString;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean hasArea(int areaId) {
        return indexOfId.containsKey(areaId & 0xffffff);
    }

    /**
     * Area id at (x, y) of the region map, or -1 outside it or before a region map is set.
     */
    public int areaAt(int x, int y) {
        if (areaOfPixel == null || x < 0 || y < 0 || x >= width || y >= height) {
            return -1;
        }
        return ids[areaOfPixel[y * width + x]];
    }

    /**
     * Sets the bitmap fills are written into (region map size). With clear, it is first painted
     * with baseColor, the look of an unfilled area.
     */
    public void setEditBitmap(Bitmap bitmap, boolean clear, int baseColor) {
        this.editBitmap = bitmap;
        this.baseColor = baseColor;
        if (clear && bitmap != null && bitmap.isMutable() && !bitmap.isRecycled()) {
            bitmap.eraseColor(baseColor);
        }
    }

    public Bitmap getEditBitmap() {
        return editBitmap;
    }

    /**
     * Coloured layer whose pixels a fill reveals; null for flat colours.
     */
    public void setTexture(Bitmap texture) {
        if (texture != null && (texture.getWidth() != width || texture.getHeight() != height)) {
            texture = Bitmap.createScaledBitmap(texture, width, height, true);
        }
        this.texture = texture;
    }

    /**
     * Fills the area with color (or the texture). Returns false when the area is unknown.
     */
    public boolean fill(int areaId, int color) {
        return write(areaId, color, true, -1, -1, -1);
    }

    /**
     * Fills only the area's pixels within radius of (cx, cy): one step of the ripple animation.
     */
    public boolean fillWithin(int areaId, int color, int cx, int cy, int radius) {
        return write(areaId, color, true, cx, cy, radius);
    }

    /**
     * Paints the area with a flat colour, ignoring the texture (the grey of the selected block).
     */
    public boolean paint(int areaId, int color) {
        return write(areaId, color, false, -1, -1, -1);
    }

    /**
     * Gives the area back the look of an unfilled area.
     */
    public boolean restore(int areaId) {
        return write(areaId, baseColor, false, -1, -1, -1);
    }

    /**
     * Largest distance from (cx, cy) to a corner of the area's bounding box, 0 for unknown areas.
     */
    public int reach(int areaId, int cx, int cy) {
        Integer index = indexOfId.get(areaId & 0xffffff);
        if (index == null) {
            return 0;
        }
        int dx = Math.max(Math.abs(cx - minX[index]), Math.abs(cx - maxX[index]));
        int dy = Math.max(Math.abs(cy - minY[index]), Math.abs(cy - maxY[index]));
        return (int) Math.ceil(Math.sqrt((double) dx * dx + (double) dy * dy));
    }

    private boolean write(int areaId, int color, boolean useTexture, int cx, int cy, int radius) {
        Bitmap target = editBitmap;
        if (target == null || target.isRecycled() || !target.isMutable() || areaOfPixel == null) {
            return false;
        }
        Integer index = indexOfId.get(areaId & 0xffffff);
        if (index == null) {
            return false;
        }
        int left = minX[index];
        int top = minY[index];
        int w = maxX[index] - left + 1;
        int h = maxY[index] - top + 1;
        if (target.getWidth() != width || target.getHeight() != height) {
            return false;
        }
        int[] buffer = new int[w * h];
        target.getPixels(buffer, 0, w, left, top, w, h);
        int[] tex = null;
        Bitmap t = texture;
        if (useTexture && t != null && !t.isRecycled()) {
            tex = new int[w * h];
            t.getPixels(tex, 0, w, left, top, w, h);
        }
        long r2 = (long) radius * radius;
        for (int i = start[index], end = start[index + 1]; i < end; i++) {
            int p = order[i];
            int x = p % width;
            int y = p / width;
            if (radius >= 0) {
                long dx = x - cx;
                long dy = y - cy;
                if (dx * dx + dy * dy > r2) {
                    continue;
                }
            }
            int b = (y - top) * w + (x - left);
            buffer[b] = tex != null ? (tex[b] | 0xff000000) : color;
        }
        target.setPixels(buffer, 0, w, left, top, w, h);
        return true;
    }

    public void release() {
        areaOfPixel = null;
        order = null;
        start = null;
        ids = null;
        indexOfId.clear();
        editBitmap = null;
        texture = null;
        centerBitmap = null;
    }
}
