/*
 * Tells the fragment pages of a tabbed pager which one is currently selected, through each page's
 * BooleanCallback. When a different page becomes primary, the old page gets onResult(false) before
 * the new one gets onResult(true).
 */
package com.minovex.business.library.banner;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.minovex.common.base.BooleanCallback;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import java.lang.ref.WeakReference;

public class BannerPagerAdapter extends FragmentPagerItemAdapter {
    public BannerPagerAdapter(FragmentManager fm, FragmentPagerItems pagerItems) {
        super(fm, pagerItems);
    }

    /**
     * A weak reference, so the adapter does not keep a fragment alive after it has been discarded.
     */
    private WeakReference<BooleanCallback> selectedItem;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Every page object must implement BooleanCallback, or this cast throws.
        BooleanCallback item = (BooleanCallback) object;
        // If nothing was selected yet, or the last page has been collected, the new page is simply
        // marked selected.
        if (selectedItem == null || selectedItem.get() == null) {
            item.onResult(true);
            selectedItem = new WeakReference<>(item);
        } else if (item == selectedItem.get()) {
            return;
        } else {
            selectedItem.get().onResult(false);
            item.onResult(true);

            selectedItem = new WeakReference<>(item);

        }
    }
}
