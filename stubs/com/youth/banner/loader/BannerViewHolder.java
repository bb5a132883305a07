// Stand-in for the youth banner library (com.youth.banner, this app's holder-based variant; not
// served by any registry): holds the views of one page. The Banner sets container, the page frame
// that wraps getView().
package com.youth.banner.loader;

import android.view.View;
import android.widget.FrameLayout;

public abstract class BannerViewHolder {
    /** The frame of the page this holder's view sits in; set by the Banner. */
    public FrameLayout container;

    public abstract View getView();
}
