/*
 * Wraps the third-party Banner carousel in a frame that shows a placeholder image until a page
 * list is first supplied, and fixes the carousel's height from a dimension resource. showBanners
 * starts the carousel at most once per view. Later lists go through updateBanners, which releases
 * a running carousel before restarting it with the new pages. The autoplay and release methods
 * only forward to the carousel, skipping the call if it is null.
 */
package com.minovex.business.library.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minovex.library.base.ViewUtils;
import com.tapgames.coloringtap.R;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoaderInterface;

public class LibraryBanner extends FrameLayout {

    private Banner banner;
    /**
     * Set once a list has been started; it turns later showBanners calls into no-ops and tells
     * updateBanners whether there is a running carousel to release.
     */
    private boolean bannerShown;
    private ImageView placeHolder;

    public LibraryBanner(Context context) {
        super(context);
        initView(context);
    }

    public LibraryBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LibraryBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Forwards one item to the carousel; the carousel is always created by initView, which every
     * constructor calls, so it is set here.
     */
    public void setBannerData(Object banner) {
        this.banner.updateItem(banner);
    }

    private void initView(Context ctx) {
        ViewGroup insideView = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.layout_library_banner_inside, this, false);
        addView(insideView);
        banner = (Banner) ViewUtils.findView(insideView, R.id.banner);
        banner.setIndicatorGravity(6);
        // The delay is in milliseconds, so autoplay turns the page every 3 seconds.
        banner.setDelayTime(3000);
        placeHolder = (ImageView) ViewUtils.findView(insideView, R.id.bannerPlaceHolder);
        ViewGroup.LayoutParams lp = insideView.getLayoutParams();
        // Inflating against this frame without attaching gives the inner view FrameLayout params,
        // whose height is then replaced by the fixed banner height from resources.
        lp.height = getResources().getDimensionPixelSize(R.dimen.library_banner_height);
        insideView.setLayoutParams(lp);
    }

    public void startAutoPlay() {
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    public void stopAutoPlay() {
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    public void releaseBanner() {
        if (banner != null) {
            banner.releaseBanner();
        }
    }

    public void showBanners(BannerList bannerList, ImageLoaderInterface imageLoader, com.youth.banner.listener.OnBannerListener listener) {
        banner.setImageLoader(imageLoader);
        // A null list, or any call after the first start, only replaces the image loader. The
        // placeholder is hidden only once real pages have started.
        if (bannerList != null && !bannerShown) {
            banner.setOnBannerListener(listener);
            banner.setImages(bannerList.getBanners());
            banner.start();
            placeHolder.setVisibility(INVISIBLE);
            bannerShown = true;
        }
    }

    public void updateBanners(BannerList bannerList, ImageLoaderInterface imageLoader, com.youth.banner.listener.OnBannerListener listener) {
        banner.setImageLoader(imageLoader);
        // Unlike showBanners this may run many times: the old carousel is released before the new
        // start. A null list still releases a shown carousel but starts nothing.
        if (bannerShown) {
            banner.releaseBanner();
        }
        if (bannerList != null) {
            banner.setOnBannerListener(listener);
            banner.setImages(bannerList.getBanners());
            banner.start();
            placeHolder.setVisibility(INVISIBLE);
            bannerShown = true;
        }
    }
}
