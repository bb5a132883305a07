package com.minovex.color.fill.data.core.task;

/**
 * One executed fill: area areaId filled with color. The executed file of a picture is the JSON
 * list of these in the order they were filled, so a replay repeats them one by one.
 */
public class ColorTask {
    /**
     * Area id of the region map. Only the low 24 bits (the RGB value of the area's pixels in the
     * region PNG) name the area; readers mask with 0xffffff.
     */
    public int areaId;
    /**
     * ARGB colour the area is filled with.
     */
    public int color;
    /**
     * Block (palette number) the area belongs to; -1 until the fill machine has executed the task
     * and looked the area up.
     */
    public int blockId = -1;

    /**
     * For Gson, so that files written without blockId read back as -1.
     */
    private ColorTask() {
    }

    public ColorTask(int areaId, int color) {
        this.areaId = areaId;
        this.color = color;
    }

    @Override
    public String toString() {
        return "ColorTask{area=" + (areaId & 0xffffff) + ", color=#" + Integer.toHexString(color) + ", block=" + blockId + "}";
    }
}
