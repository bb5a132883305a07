/*
 * Drives one daily-reward card. bind picks between a blurred preview with a gift icon for
 * unclaimed days and the sharp picture for claimed ones, and updateCountdown fills the timer for
 * days not yet claimable. The position value given at construction is used as the pixel size for
 * every image URL. showHiddenImage, showGift and fadeOutLarge run animations and each hands back a
 * Cancellable; showHiddenImage reads the item stored by bind, so bind must come first. imageLoaded
 * records whether the latest Glide load delivered a bitmap, and unbind releases the GIF drawable.
 */
package com.minovex.business.daily.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.minovex.App;
import com.minovex.GlideApp;
import com.minovex.business.claim.DampedCosineInterpolator;
import com.minovex.business.daily.util.BlurTransformation;
import com.minovex.business.daily.util.DailyClaimItem;
import com.minovex.business.daily.util.DailyViewHolder;
import com.minovex.common.util.Cancellable;
import com.minovex.common.util.GifLoadTask;
import com.tapgames.coloringtap.R;

public class DailyGiftHolder extends DailyViewHolder {

    ImageView image;
    TextView tips;
    ImageView giftLarge;
    ImageView giftSmall;
    TextView timeText;
    View loadingView;
    ImageView hiddenImage;

    /**
     * Set by bind and null until then, which makes updateCountdown return without doing anything.
     */
    private DailyClaimItem item;
    private Animation fadeAnimation;
    /**
     * True only after a load's onResourceReady; bind resets it, and a failed or cleared load sets
     * it false again.
     */
    private boolean imageLoaded;
    /**
     * When true, setGiftVisibility returns at once, so bind and the load callbacks leave both gift
     * views as they are.
     */
    public boolean disabled;
    /**
     * Keeps the scale-in animation to the first blurred load this holder sees, even across later
     * rebinds.
     */
    private boolean animPlayed;
    /**
     * Used as a pixel width, and sometimes height, when building image URLs.
     */
    private int position;
    private GifLoadTask loadTask;
    /**
     * Owned by this holder. clearLoad and finalize call recycle() on it and then drop it.
     */
    private pl.droidsonroids.gif.GifDrawable gifDrawable;

    public DailyGiftHolder(View itemView , int position) {
        super(itemView);
        this.image = itemView.findViewById(R.id.ivImage);
        this.tips = itemView.findViewById(R.id.tvTips);
        this.giftLarge = itemView.findViewById(R.id.ivGiftLarge);
        this.giftSmall = itemView.findViewById(R.id.ivGiftSmall);
        this.timeText = itemView.findViewById(R.id.tvTime);
        this.loadingView = itemView.findViewById(R.id.pbLoading);
        this.hiddenImage = itemView.findViewById(R.id.ivImageHide);
        this.position = position;

        // Loaded once per holder and attached to giftSmall later, on the first blurred load of a
        // non-claimable item.
        fadeAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.gift_scale_in);
        fadeAnimation.setInterpolator(new DampedCosineInterpolator(0.3 , 30d));
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    /**
     * Fades the large gift from opaque to transparent over one second at constant speed; the
     * returned Cancellable stops the fade.
     */
    public Cancellable fadeOutLarge() {
        AlphaAnimation animation = new AlphaAnimation(1 , 0);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        giftLarge.startAnimation(animation);
        return animation::cancel;
    }

    /**
     * Puts the gift drawable on the small view and fades it in over 800 ms. The end listener sets
     * the view alpha to 1 so it stays fully opaque after the animation.
     */
    public Cancellable showGift() {
        giftSmall.setImageResource(R.drawable.img_gift);
        giftSmall.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0 , 1);
        animation.setDuration(800);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                giftSmall.setAlpha(1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setInterpolator(new LinearInterpolator());
        giftSmall.startAnimation(animation);
        return animation::cancel;
    }

    /**
     * Requires bind to have stored an item with a non-null imageItem and entity. The sharp image
     * goes into image and a blurred copy into the hiddenImage overlay, and the overlay is then
     * animated away to uncover it.
     */
    public Cancellable showHiddenImage() {
        String imgUrl;
        if (!TextUtils.isEmpty(item.imageItem.entity.getThumbnail())) {
            // The thumbnail URL takes a single size argument, while the full image URL gets
            // position for both width and height.
            imgUrl = item.imageItem.entity.getThumbnailUrl(position);
        } else {
            imgUrl = item.imageItem.entity.getImageUrl(position, position);
        }

        hiddenImage.setVisibility(View.VISIBLE);
        hiddenImage.setAlpha(1f);
        hiddenImage.setBackgroundColor(Color.WHITE);
        image.setBackgroundColor(Color.WHITE);
        GlideApp.with(itemView.getContext())
                .load(imgUrl)
                .priority(Priority.IMMEDIATE)
                .into(image);

        GlideApp.with(itemView.getContext())
                .load(imgUrl)
                .priority(Priority.IMMEDIATE)
                .transform(new BlurTransformation(itemView.getContext(), 25))
                .into(hiddenImage);


        // Reveal geometry comes from the image width. For example, width 300 gives a centre of
        // (150,150) and a start radius of 450, which is more than the corner distance of about
        // 212, so the overlay starts fully covered and shrinks to nothing.
        int i = image.getWidth();
        Animator animator;
        if (Build.VERSION.SDK_INT >= 21) {
            animator = ViewAnimationUtils.createCircularReveal(hiddenImage,
                    i / 2,
                    i / 2,
                    1.5f * i, 0);
        } else {
            // Circular reveal needs API 21, so older devices fade the overlay's alpha from 1 to 0
            // instead.
            animator = ObjectAnimator.ofFloat(hiddenImage, View.ALPHA, 1 , 0);
        }
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Context context = itemView.getContext();
                // Skips the Glide and view work if the hosting activity was destroyed before the
                // animator finished.
                if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                    // 已经销毁
                    return;
                }
                GlideApp.with(itemView.getContext()).clear(hiddenImage);
                hiddenImage.setVisibility(View.INVISIBLE);
                giftLarge.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
        // Cancelling goes through release, which also clears both Glide loads and hides the
        // overlay and the large gift.
        return () -> release(animator);
    }

    /**
     * Cancelling an Animator also runs onAnimationEnd, so the end listener's clearing and hiding
     * can run as well. The clears here go through the application-level Glide manager rather than
     * the view's context.
     */
    private void release(Animator animator) {
        animator.cancel();

        GlideApp.with(App.getInstance()).clear(image);
        GlideApp.with(App.getInstance()).clear(hiddenImage);
        hiddenImage.setVisibility(View.INVISIBLE);
        giftLarge.setVisibility(View.INVISIBLE);
    }

    /**
     * The drawable is detached from the view before recycle() is called on it. Both fields are nulled so
     * a second call does nothing.
     */
    private void clearLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (gifDrawable != null) {
            image.setImageDrawable(null);
            gifDrawable.recycle();
            gifDrawable = null;
        }
    }

    @Override
    public void unbind() {
        super.unbind();
        if (gifDrawable != null) {
            image.setImageDrawable(null);
        }
        clearLoad();
    }

    /**
     * Recycles a drawable still held when the holder is garbage collected, covering holders whose
     * unbind never ran.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (gifDrawable != null) {
            gifDrawable.recycle();
        }
    }

    // Shows the time left until the end of the day.
    public void updateCountdown(int hourOfDay, int min, int sec) {
        if (this.item == null) {
            return;
        }
        // Only days that are neither claimable nor claimed show the timer. Each clock field is
        // subtracted from its maximum and zero-padded. For example, 14:05:30 gives 23-14=9,
        // 59-5=54 and 59-30=29, shown as 09:54:29.
        if (!item.claimable && !item.claimed) {
            hourOfDay = 23 - hourOfDay;
            min = 59 - min;
            sec = 59 - sec;

            StringBuilder builder = new StringBuilder();
            if (hourOfDay < 10) {
                builder.append("0");
            }

            builder.append(hourOfDay);
            builder.append(":");
            if (min < 10) {
                builder.append("0");
            }
            builder.append(min);
            builder.append(":");
            if (sec < 10) {
                builder.append("0");
            }
            builder.append(sec);
            timeText.setText(builder);
        }
    }

    /**
     * small chooses which gift view is shown and which is hidden and emptied. With force, the
     * shown view gets the gift drawable. Without force, a large request shows the loading spinner
     * in place of the large gift, and a small request keeps the small view's current drawable.
     */
    private void setGiftVisibility(boolean small, boolean force) {
        if (disabled) {
            return;
        }
        ImageView show;
        ImageView hide;
        if (small) {
            show = giftSmall;
            hide = giftLarge;
        } else {
            show = giftLarge;
            hide = giftSmall;
        }
        show.clearAnimation();
        hide.clearAnimation();
        hide.setImageDrawable(null);
        hide.setVisibility(View.INVISIBLE);
        show.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        if (force) {
            show.setImageResource(R.drawable.img_gift);
        } else if (!small) {
            loadingView.setVisibility(View.VISIBLE);
            show.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the card for a new item: first the gift and text state from claimable, then a fresh
     * image load. Each Glide target writes back to imageLoaded. For claimable items, the large
     * gift replaces the spinner once the blurred bitmap arrives.
     */
    public void bind(DailyClaimItem item) {
        this.item = item;
        if (item.claimable) {
            timeText.setVisibility(View.INVISIBLE);
            tips.setVisibility(View.INVISIBLE);
            setGiftVisibility(false , true);
        } else {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText("");
            tips.setVisibility(View.VISIBLE);
            tips.setText(R.string.pbn_daily_come_back);
            setGiftVisibility(true , true);
        }

        image.setImageDrawable(null);
        imageLoaded = false;
        if (item.imageItem != null && item.imageItem.entity != null) {
            image.setBackgroundColor(Color.WHITE);
            int width;
            int height;
            ImageView.ScaleType scaleType;
            if (TextUtils.equals(item.imageItem.entity.getSizeType(), "wallpaper")) {
                scaleType = ImageView.ScaleType.CENTER_CROP;
                // Wallpapers request a 9:16 size. For example, position 360 gives 360*16/9 = 640;
                // multiplying first keeps the integer division exact here.
                width = position;
                height = position*16/9;
            } else {
                scaleType = ImageView.ScaleType.FIT_XY;
                width = position;
                height = position;
            }
            image.setScaleType(scaleType);
            String imgUrl;
            if (!TextUtils.isEmpty(item.imageItem.entity.getThumbnail())) {
                imgUrl = item.imageItem.entity.getThumbnailUrl(width, height);
            } else {
                imgUrl = item.imageItem.entity.getImageUrl(width, height);
            }
            if (!item.claimed) {
                // A claimable but unclaimed item shows the spinner until the blurred bitmap is
                // ready.
                boolean isClaimedNextUnclaimed = item.claimable;
                if (isClaimedNextUnclaimed) {
                    setGiftVisibility(false, false);
                }
                // 模糊显示
                GlideApp.with(image)
                        .asBitmap()
                        .load(imgUrl)
                        .transform(new BlurTransformation(image.getContext(), 25))
                        .into(new CustomViewTarget<ImageView, Bitmap>(image) {

                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                imageLoaded = false;
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                image.setImageBitmap(resource);
                                imageLoaded = true;
                                // Replaces the spinner with the large gift and sets its drawable.
                                if (isClaimedNextUnclaimed) {
                                    setGiftVisibility(false ,true);
                                } else {
                                    // Non-claimable items attach the scale-in animation to the
                                    // small gift on the first successful load only.
                                    if (!animPlayed) {
                                        animPlayed = true;
                                        giftSmall.setAnimation(fadeAnimation);
                                    }
                                }
                            }

                            @Override
                            protected void onResourceCleared(@Nullable Drawable placeholder) {
                                // Runs when Glide clears this target, for example when a new load
                                // replaces it, so the old bitmap is dropped from the view.
                                image.setImageDrawable(placeholder);
                                imageLoaded = false;
                            }
                        });
            } else {
                // 完整显示
                GlideApp.with(image)
                        .asBitmap()
                        .load(imgUrl)
                        .into(new CustomViewTarget<ImageView, Bitmap>(image) {

                            @Override
                            public void onLoadFailed(Drawable placeholder) {
                                imageLoaded = false;
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                image.setImageBitmap(resource);
                                imageLoaded = true;
                            }

                            @Override
                            protected void onResourceCleared(@Nullable Drawable placeholder) {
                                image.setImageDrawable(placeholder);
                                imageLoaded = false;
                            }
                        });
            }
        } else {
            // With no entity there is nothing to load; only the white background is set.
            image.setBackgroundColor(Color.WHITE);
            imageLoaded = false;
        }
    }
}
