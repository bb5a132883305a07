/*
 * DefaultItemAnimator with fixed timings: add, change and move take 250 ms and removals take 500
 * ms. create() returns a new instance typed as RecyclerView.ItemAnimator.
 */
package com.minovex.common.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

public class SlowItemAnimator extends DefaultItemAnimator {

    public static RecyclerView.ItemAnimator create(){
        return new SlowItemAnimator();
    }

    public SlowItemAnimator(){
        setAddDuration(250);
        setChangeDuration(250);
        setMoveDuration(250);
        setRemoveDuration(500);
    }

}
