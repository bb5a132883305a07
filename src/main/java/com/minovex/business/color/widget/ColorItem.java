/*
 * Plain mutable record of one palette color's number, hex value, fill counts and display flags for
 * a cell.
 */
package com.minovex.business.color.widget;

public class ColorItem {
    public int position;
    /**
     * index for number
     */
    public int colorIndex;
    public String colorHex;
    public int total;
    public int filled;
    public boolean locked;
    public boolean disabled;
    public boolean hasProgress;
    public boolean selected = false;
}
