package com.minovex.color.fill.data.core.task;

/**
 * Paint area with color without recording a task (the grey shown on the selected block's areas).
 */
public class AreaColorRequest extends BaseRequest {
    public int color;
    public int area;
}
