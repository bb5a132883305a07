// Stand-in for the youth banner library (com.youth.banner, this app's holder-based variant; not
// served by any registry): makes and fills the holder of each page.
package com.youth.banner.loader;

import android.content.Context;
import android.view.ViewGroup;

public interface ImageLoaderInterface<T extends BannerViewHolder> {
    void displayImage(int position, Context context, Object data, T holder);

    T onCreateViewHolder(ViewGroup parent, Context context);
}
