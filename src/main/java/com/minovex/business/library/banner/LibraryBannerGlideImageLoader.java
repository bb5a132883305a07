/*
 * Binds each carousel page to a BannerHolder for the Banner library. displayImage sends served
 * banners to bindFileBanner, which paints the page background from a file on disk. Built-in
 * banners go to bindLocalBanner, which picks background, texts, button, visible views and
 * right-hand image by banner type and state. Both paths log a show event once per page position,
 * recorded in static sparse arrays shared by every instance. Images are loaded with Glide through
 * the application instance, and image sizes on tablets are scaled by 1.5.
 */
package com.minovex.business.library.banner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.minovex.App;
import com.minovex.GlideApp;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.claim.DailyRewardState;
import com.minovex.business.library.banner.bean.DailyHintWaitBannerBean;
import com.minovex.business.library.banner.bean.DailyHintsBannerBean;
import com.minovex.business.library.banner.bean.DataBannerBean;
import com.minovex.business.library.banner.bean.GiftBannerBean;
import com.minovex.business.library.banner.bean.LocalBannerBean;
import com.minovex.common.util.DeviceUtils;
import com.tapgames.coloringtap.R;
import com.youth.banner.loader.ImageLoaderInterface;

public class LibraryBannerGlideImageLoader implements ImageLoaderInterface<BannerHolder> {
    private final Fragment fragment;
    /**
     * Read once in the constructor, so the fragment must already have a context then; it supplies
     * the display density and dimension sizes.
     */
    private final Resources mRes;
    /**
     * Static, so shared by every loader instance, and keyed by page position rather than by
     * banner: after the list changes, a different banner at an already logged position is not
     * logged again.
     */
    private static SparseBooleanArray analyticsLoggedTypes = new SparseBooleanArray();
    private static SparseBooleanArray analyticsLoggedImages = new SparseBooleanArray();

    public LibraryBannerGlideImageLoader(Fragment fragment) {
        this.fragment = fragment;
        this.mRes = fragment.getResources();
    }

    /**
     * Sets up a built-in page in three steps. First it logs the show event once for the position.
     * Then purchase and TikTok pages get a full-picture background and stop. Every other type gets
     * the content area, filled by type: DAILYHINTS_B and DAILYHINTS_C first, then the Facebook,
     * gift and daily-hints checks on the bean.
     */
    private void bindLocalBanner(int pos, Context context, LocalBannerBean banner, BannerHolder holder) {
        holder.setHintsEnabled(banner.isDaily());

        if (!analyticsLoggedTypes.get(pos)) {
            PbnAnalyze.Library2.LocalBanner type = null;
            // Gift pages are logged under the same Daily analytics type as daily pages. A type
            // with no case logs nothing but is still marked below, so it is never tried again for
            // that position.
            switch (banner.type) {
                case DAILY:
                case GIFT:
                    type = PbnAnalyze.Library2.LocalBanner.Daily;
                    break;
                case TIKTOK:
                    type = PbnAnalyze.Library2.LocalBanner.Tiktok;
                    break;
                case FACEBOOK:
                    type = PbnAnalyze.Library2.LocalBanner.Facebook;
                    break;
                case PURCHASE:
                    type = PbnAnalyze.Library2.LocalBanner.PURCHASE;
                    break;
                case DAILYHINTS_B:
                    type = PbnAnalyze.Library2.LocalBanner.DailyHint_STATIC;
                    break;
                case DAILYHINTS_C:
                    type = PbnAnalyze.Library2.LocalBanner.DailyHint_RANDOM;
                    break;
                default:
                    break;
            }
            if (type != null) {
                PbnAnalyze.Library2.logShowBanner(type);
            }
            analyticsLoggedTypes.put(pos, true);
        }

        // Purchase and TikTok pages show only a background image, taken from the bean's priority
        // value as a drawable resource id, with the text content hidden.
        if (LocalBannerBean.BannerType.PURCHASE == banner.type
                || banner.type.equals(LocalBannerBean.BannerType.TIKTOK)) {
            holder.setContentVisible(false);
            holder.container.setBackgroundResource(banner.priority);
            return;
        }


        holder.setContentVisible(true);
        // scale stays 1 on phones; each branch below raises it to 1.5 on tablets before sizing the
        // right image.
        float scale = 1;
        boolean isDailyHintsB = banner.type.equals(LocalBannerBean.BannerType.DAILYHINTS_B);
        // Variant B shows a fixed title and message over the hint3 background and hides the
        // general title, subtitle and button, the claim views and the countdown views.
        if (isDailyHintsB) {
            DailyHintsBannerBean bean = (DailyHintsBannerBean) banner;
            holder.container.setBackgroundResource(R.drawable.banner_bg_hint3);

            holder.title.setVisibility(View.GONE);
            holder.subtitle.setVisibility(View.GONE);
            holder.button.setVisibility(View.GONE);

            holder.dailyHintsTitle.setVisibility(View.VISIBLE);
            holder.dailyHintsTime.setVisibility(View.VISIBLE);
            holder.dailyHintsSubtitle.setVisibility(View.GONE);
            holder.dailyHintsButton.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.timeTitle.setVisibility(View.GONE);

            holder.dailyHintsTitle.setText(R.string.pbn_main_banner_title_dailyhints);
            holder.dailyHintsTime.setText(R.string.pbn_main_banner_msg_dailyhints);

            if (DeviceUtils.isTablet(App.getInstance())) {
                scale = 1.5f;
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rightImage.getLayoutParams();
            float density = mRes.getDisplayMetrics().density;
            // Sizes here are dp values turned into pixels by hand. On a density-2 tablet,
            // topMargin = 9*2*1.5 = 27 px, width = 146*2*1.5 = 438 px and height = 120*2*1.5 = 360
            // px.
            layoutParams.topMargin = (int) (9 * density * scale);
            layoutParams.setMarginEnd((int) (33 * density * scale));
            layoutParams.width = (int) (146 * density * scale);
            layoutParams.height = (int) (120 * density * scale);
            holder.rightImage.setLayoutParams(layoutParams);

            // hintCount picks the picture: 3 and 6 have their own images, and any other count
            // falls back to the single-hint image.
            int imgId = R.drawable.banner_img_hint1;
            if (bean.hintCount == 3) {
                imgId = R.drawable.banner_img_hint3;
            } else if (bean.hintCount == 6) {
                imgId = R.drawable.banner_img_hint6;
            }
            GlideApp.getGlideRequests(App.getInstance())
                    .load(imgId)
                    .into(holder.rightImage);


        } else if (banner.type.equals(LocalBannerBean.BannerType.DAILYHINTS_C)) {
            // The C variant always shows the single-hint image, placed lower than in variant B (27
            // dp top margin instead of 9 dp). Its text area depends on whether the bean is
            // claimed.
            DailyHintWaitBannerBean bean = (DailyHintWaitBannerBean) banner;
            holder.container.setBackgroundResource(R.drawable.banner_bg_hint3);

            if (DeviceUtils.isTablet(App.getInstance())) {
                scale = 1.5f;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rightImage.getLayoutParams();
            float density = mRes.getDisplayMetrics().density;
            layoutParams.topMargin = (int) (27 * density * scale);
            layoutParams.setMarginEnd((int) (33 * density * scale));
            layoutParams.width = (int) (146 * density * scale);
            layoutParams.height = (int) (120 * density * scale);
            holder.rightImage.setLayoutParams(layoutParams);

            int imgId = R.drawable.banner_img_hint1;
            GlideApp.getGlideRequests(App.getInstance())
                    .load(imgId)
                    .into(holder.rightImage);


            // Unclaimed shows only the daily-hints subtitle and a blue claim button with white
            // text. Claimed hides those and shows only the wait title and waitTime.
            if (!bean.claimed) {
                holder.title.setVisibility(View.GONE);
                holder.subtitle.setVisibility(View.GONE);
                holder.button.setVisibility(View.GONE);

                holder.dailyHintsTitle.setVisibility(View.GONE);
                holder.dailyHintsTime.setVisibility(View.GONE);
                holder.dailyHintsSubtitle.setVisibility(View.VISIBLE);
                holder.dailyHintsButton.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.GONE);
                holder.timeTitle.setVisibility(View.GONE);

                holder.dailyHintsSubtitle.setText(R.string.pbn_main_banner_title_dailyhints);

                holder.dailyHintsButton.setBackgroundResource(R.drawable.banner_btn_blue_rect);
                holder.dailyHintsButton.setText(R.string.pbn_daliy_free_hints_get_free);
                holder.dailyHintsButton.setTextColor(Color.WHITE);
            } else {
                holder.title.setVisibility(View.GONE);
                holder.subtitle.setVisibility(View.GONE);
                holder.button.setVisibility(View.GONE);
                holder.dailyHintsTitle.setVisibility(View.GONE);
                holder.dailyHintsTime.setVisibility(View.GONE);
                holder.dailyHintsSubtitle.setVisibility(View.GONE);
                holder.dailyHintsButton.setVisibility(View.GONE);
                holder.time.setVisibility(View.VISIBLE);
                holder.timeTitle.setVisibility(View.VISIBLE);
                holder.timeTitle.setText(R.string.pbn_main_banner_title_dailyhints_wait);
                // waitTime becomes text by string concatenation, so it is shown as its raw value
                // with no formatting.
                holder.time.setText(bean.waitTime + "");
            }
        } else {
            // The remaining local types share the plain title, subtitle and button layout, so
            // every daily-hints-only view and both countdown views are hidden first.
            holder.dailyHintsTitle.setVisibility(View.GONE);
            holder.dailyHintsTime.setVisibility(View.GONE);
            holder.dailyHintsSubtitle.setVisibility(View.GONE);
            holder.dailyHintsButton.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.timeTitle.setVisibility(View.GONE);


            if (banner.isFacebook()) {
                holder.container.setBackgroundResource(R.drawable.img_banner_bg_blue);
                holder.title.setText(R.string.pbn_main_banner_title_facebook);
                holder.subtitle.setText(R.string.pbn_main_banner_msg_facebook);
                holder.button.setText(R.string.pbn_main_banner_btn_open);
                holder.button.setBackgroundResource(R.drawable.bg_banner_btn_blue);
                if (DeviceUtils.isTablet(App.getInstance())) {
                    scale = 1.5f;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rightImage.getLayoutParams();
                // These branches size the image from dimension resources, which are already in
                // pixels, so only the tablet scale is applied, unlike the hand-made dp arithmetic
                // of the daily-hints variants.
                layoutParams.topMargin = (int) (mRes.getDimensionPixelSize(R.dimen.s27) * scale);
                layoutParams.setMarginEnd((int) (mRes.getDimensionPixelSize(R.dimen.s9) * scale));
                layoutParams.width = (int) (mRes.getDimensionPixelSize(R.dimen.s138) * scale);
                layoutParams.height = (int) (mRes.getDimensionPixelSize(R.dimen.s124) * scale);
                holder.rightImage.setLayoutParams(layoutParams);
                GlideApp.getGlideRequests(App.getInstance())
                        .load(R.drawable.img_banner_fb)
                        .into(holder.rightImage);
            } else if (banner.isGift()) {
                // Once today's reward is claimed, a GiftBannerBean shows its countdown text and a
                // clock image in place of the title, subtitle and button. An unclaimed reward, or
                // any gift bean that is not a GiftBannerBean, shows the claim offer.
                if (DailyRewardState.isClaimedToday() && banner instanceof GiftBannerBean) {
                    holder.timeTitle.setVisibility(View.VISIBLE);
                    holder.time.setVisibility(View.VISIBLE);
                    holder.button.setVisibility(View.INVISIBLE);
                    holder.subtitle.setVisibility(View.INVISIBLE);
                    holder.title.setVisibility(View.INVISIBLE);
                    // countdown is shown as the bean holds it; this code neither formats it nor
                    // updates it over time.
                    holder.time.setText(((GiftBannerBean) banner).countdown);

                    GlideApp.getGlideRequests(App.getInstance())
                            .load(R.drawable.img_banner_clock)
                            .into(holder.rightImage);
                } else {
                    holder.timeTitle.setVisibility(View.INVISIBLE);
                    holder.time.setVisibility(View.INVISIBLE);
                    holder.title.setText(R.string.pbn_main_banner_title_gift);
                    // The claimed text can still appear here when the bean is a gift but not a
                    // GiftBannerBean.
                    holder.subtitle.setText(DailyRewardState.isClaimedToday()
                            ? R.string.pbn_main_banner_title_gitf_claimed
                            : R.string.pbn_main_banner_title_gitf_txt);
                    holder.button.setText(R.string.pbn_placement_bonus_get_now);
                    holder.button.setBackgroundResource(R.drawable.bg_banner_btn_pink);
                    GlideApp.getGlideRequests(App.getInstance())
                            .load(R.drawable.img_banner_daily)
                            .into(holder.rightImage);

                }
                // Background and image size are set after either gift state, so both share the
                // pink background and a right image with no end margin.
                holder.container.setBackgroundResource(R.drawable.img_banner_bg_pink);
                if (DeviceUtils.isTablet(App.getInstance())) {
                    scale = 1.5f;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rightImage.getLayoutParams();
                layoutParams.topMargin = (int) (mRes.getDimensionPixelSize(R.dimen.s19) * scale);
                layoutParams.setMarginEnd(0);
                layoutParams.width = (int) (mRes.getDimensionPixelSize(R.dimen.s169) * scale);
                layoutParams.height = (int) (mRes.getDimensionPixelSize(R.dimen.s128) * scale);
                holder.rightImage.setLayoutParams(layoutParams);
                holder.setVisible(true);
            } else if (banner.isDailyHints()) {
                holder.container.setBackgroundResource(R.drawable.img_banner_bg_blue);
                holder.title.setText(R.string.pbn_main_banner_title_dailyhints);
                holder.subtitle.setText(R.string.pbn_main_banner_msg_dailyhints);
                holder.button.setText(R.string.pbn_daliy_free_hints_get_free);
                holder.button.setBackgroundResource(R.drawable.bg_banner_btn_blue);
                if (DeviceUtils.isTablet(App.getInstance())) {
                    scale = 1.5f;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rightImage.getLayoutParams();
                layoutParams.topMargin = (int) (mRes.getDimensionPixelSize(R.dimen.s27) * scale);
                layoutParams.setMarginEnd((int) (mRes.getDimensionPixelSize(R.dimen.s9) * scale));
                layoutParams.width = (int) (mRes.getDimensionPixelSize(R.dimen.s138) * scale);
                layoutParams.height = (int) (mRes.getDimensionPixelSize(R.dimen.s124) * scale);
                holder.rightImage.setLayoutParams(layoutParams);
                GlideApp.getGlideRequests(App.getInstance())
                        .load(R.drawable.img_2hints)
                        .into(holder.rightImage);
            } else {
                // A local type matching none of the checks gets an empty page: content hidden and
                // no background.
                holder.setContentVisible(false);
                holder.container.setBackground(null);
            }
        }
    }

    /**
     * Served banners are only a background decoded from the downloaded picture file.
     * Drawable.createFromPath returns null when the path is null or cannot be decoded, which
     * leaves the page without a background.
     */
    private void bindFileBanner(int pos, Context context, DataBannerBean banner, BannerHolder holder) {
        holder.setContentVisible(false);
        // display bg from path.
        Drawable drawable = Drawable.createFromPath(banner.data.getPicFile());
        holder.container.setBackground(drawable);
        // Uses its own array, separate from local banners, so the two kinds never block each
        // other's event at the same position; the logged value is the served banner's id.
        if (!analyticsLoggedImages.get(pos)) {
            PbnAnalyze.Library2.logShowPicBanner(banner.data.getId());
            analyticsLoggedImages.put(pos, true);
        }
    }

    @Override
    public void displayImage(int pos, Context context, Object banner, BannerHolder holder) {
        if (!(banner instanceof LocalBannerBean)) {
            if (banner instanceof DataBannerBean) {
                DataBannerBean item = (DataBannerBean) banner;
                bindFileBanner(pos, context, item, holder);
                return;
            } else {
                throw new RuntimeException("Unknown Banner Bean type=" + banner.getClass().getName());
            }
        }
        LocalBannerBean bean = (LocalBannerBean) banner;
        bindLocalBanner(pos, context, bean, holder);
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, Context context) {
        // Every page comes from the same layout; the bind methods above only change its views'
        // texts, images, sizes and visibility.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_banner_page, parent, false);
        return new BannerHolder(view);
    }
}
