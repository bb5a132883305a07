package com.minovex.color.fill.data.core.task;

/**
 * Fill task.areaId with task.color, starting the fill animation at (x, y) of the region map.
 * Used by replays, which pass (0, 0).
 */
public class FillRequest extends BaseRequest {
    public ColorTask task;
    public int x;
    public int y;
}
