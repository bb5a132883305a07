// Stand-in for the youth banner library (com.youth.banner, this app's holder-based variant; not
// served by any registry): a carousel of pages on a ViewPager. Each page is a frame holding the view
// of a holder made and filled by the ImageLoaderInterface; a tap reports the holder and position to
// the OnBannerListener; auto play moves to the next page every delay time and wraps at the end.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.BannerViewHolder;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    private final ViewPager viewPager;
    private final List<Object> images = new ArrayList<>();
    private final SparseArray<BannerViewHolder> holders = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoaderInterface imageLoader;
    private OnBannerListener bannerListener;
    private int delayTime = 2000;
    private int indicatorGravity = CENTER;
    private boolean autoPlay = true;
    private boolean playing;
    private BannerPagerAdapter adapter;

    private final Runnable autoTask = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (!playing || count <= 1) {
                return;
            }
            int next = (viewPager.getCurrentItem() + 1) % count;
            viewPager.setCurrentItem(next, next != 0);
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /**
     * Gravity is only stored here and no page indicator is drawn, whereas the public youth banner
     * library draws an indicator and places it by this gravity.
     */
    public Banner setIndicatorGravity(int gravity) {
        this.indicatorGravity = gravity;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.bannerListener = listener;
        return this;
    }

    public Banner setImages(List<?> imageList) {
        images.clear();
        if (imageList != null) {
            images.addAll(imageList);
        }
        return this;
    }

    /** Shows the pages of the current images from the first one, and starts auto play if on. */
    public Banner start() {
        holders.clear();
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0, false);
        if (autoPlay) {
            startAutoPlay();
        }
        return this;
    }

    /** Fills again every page that shows this data object. */
    public void updateItem(Object data) {
        if (imageLoader == null) {
            return;
        }
        for (int i = 0; i < holders.size(); i++) {
            int position = holders.keyAt(i);
            if (position < images.size() && images.get(position) == data) {
                imageLoader.displayImage(position, getContext(), data, holders.valueAt(i));
            }
        }
    }

    public void startAutoPlay() {
        playing = true;
        handler.removeCallbacks(autoTask);
        handler.postDelayed(autoTask, delayTime);
    }

    public void stopAutoPlay() {
        playing = false;
        handler.removeCallbacks(autoTask);
    }

    /** Stops auto play and drops every pending message. */
    public void releaseBanner() {
        stopAutoPlay();
        handler.removeCallbacksAndMessages(null);
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            FrameLayout frame = new FrameLayout(getContext());
            if (imageLoader != null) {
                final BannerViewHolder holder = imageLoader.onCreateViewHolder(frame, getContext());
                holder.container = frame;
                View view = holder.getView();
                if (view != null) {
                    frame.addView(view);
                }
                imageLoader.displayImage(position, getContext(), images.get(position), holder);
                holders.put(position, holder);
                frame.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bannerListener != null) {
                            bannerListener.OnBannerClick(holder, position);
                        }
                    }
                });
            }
            container.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return frame;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            holders.remove(position);
            container.removeView((View) object);
        }
    }
}
