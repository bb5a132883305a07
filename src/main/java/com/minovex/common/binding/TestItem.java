/*
 * Minimal item that only supplies the item_rv_test layout as its view type.
 */
package com.minovex.common.binding;

import com.tapgames.coloringtap.R;

public class TestItem extends BaseBindingItem {


    @Override
    public int getViewType() {
        return R.layout.item_rv_test;
    }
}
