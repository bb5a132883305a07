package com.minovex.color.fill.data.core.task;

/**
 * A tap at (x, y) of the region map with block blockNo selected: the area under the tap is filled
 * when it belongs to that block, otherwise the tap is reported wrong. colorIndex is the palette
 * index of the block's colour.
 */
public class TapRequest extends BaseRequest {
    public int blockNo;
    public int colorIndex;
    public int x;
    public int y;
}
