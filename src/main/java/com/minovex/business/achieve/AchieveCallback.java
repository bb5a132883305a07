/*
 * Declares two notifications about an Achieve: one with an index, one without.
 */
package com.minovex.business.achieve;

import com.minovex.data.userachieve.Achieve;

interface AchieveCallback {
    void notifyAt(int index, Achieve achieve);
    void notifyChanged(Achieve achieve);
}
