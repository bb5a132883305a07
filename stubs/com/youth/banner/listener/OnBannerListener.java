// Stand-in for the youth banner library (com.youth.banner, this app's holder-based variant; not
// served by any registry): hears a tap on a page.
package com.youth.banner.listener;

import com.youth.banner.loader.BannerViewHolder;

public interface OnBannerListener<T extends BannerViewHolder> {
    void OnBannerClick(T holder, int position);
}
