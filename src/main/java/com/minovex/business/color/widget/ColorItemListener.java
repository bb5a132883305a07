/*
 * Callback receiving a palette position and its ColorItem when the selected color changes.
 */
package com.minovex.business.color.widget;

public interface ColorItemListener {
    void onColorChanged(int position, ColorItem colorItem);
}
