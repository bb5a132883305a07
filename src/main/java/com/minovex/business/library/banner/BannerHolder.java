/*
 * Holds the child views of one banner page, looked up once from the inflated page view, so that
 * callers can fill the title, subtitle, button, image, countdown and daily-hints texts directly.
 * getView hands the page view back to the banner library. setContentVisible switches all the text
 * and image views together between shown and gone. The container field is never touched by
 * setContentVisible, so the page background stays visible either way.
 */
package com.minovex.business.library.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapgames.coloringtap.R;

public class BannerHolder extends com.youth.banner.loader.BannerViewHolder {
    public final View itemView;
    public final TextView title;
    public final TextView subtitle;
    public final TextView button;
    public final ImageView rightImage;
    public final TextView timeTitle;
    public final TextView time;
    public final TextView dailyHintsTitle;
    public final TextView dailyHintsTime;
    public final TextView dailyHintsSubtitle;
    public final TextView dailyHintsButton;
    /** The page background (the banner's picture or colour). */
    public final View container;

    /**
     * Every child is found by id on the given page view. A missing id leaves that field null, and
     * setContentVisible would then throw on it.
     */
    BannerHolder(View itemView) {
        super();
        this.itemView = itemView;
        title = itemView.findViewById(R.id.banner_tv_title);
        subtitle = itemView.findViewById(R.id.banner_tv_subtitle);
        button = itemView.findViewById(R.id.banner_tv_btn);
        rightImage = itemView.findViewById(R.id.banner_iv_right);
        timeTitle = itemView.findViewById(R.id.banner_tv_time_title);
        time = itemView.findViewById(R.id.banner_tv_time);
        dailyHintsTitle = itemView.findViewById(R.id.banner_tv_dailyhints_title);
        dailyHintsTime = itemView.findViewById(R.id.banner_tv_dailyhints_time);
        dailyHintsSubtitle = itemView.findViewById(R.id.banner_tv_dailyhints_title_2);
        dailyHintsButton = itemView.findViewById(R.id.banner_dailyhints_tv_btn);
        container = itemView.findViewById(R.id.banner_container);
    }

    private boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    private boolean hintsEnabled;

    public void setHintsEnabled(boolean hintsEnabled) {
        this.hintsEnabled = hintsEnabled;
    }

    /**
     * Returns the same view the holder was built from, so the banner library displays the page
     * whose children these fields point to.
     */
    @Override
    public View getView() {
        return itemView;
    }

    /**
     * Hiding sets the timeTitle and time labels to GONE, but showing leaves those two as they are.
     * Their visibility after a show therefore depends on what the caller last set on them.
     */
    public void setContentVisible(boolean visible){
        if (visible){
            title.setVisibility(View.VISIBLE);
            subtitle.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.VISIBLE);
            dailyHintsTitle.setVisibility(View.VISIBLE);
            dailyHintsTime.setVisibility(View.VISIBLE);
            dailyHintsSubtitle.setVisibility(View.VISIBLE);
            dailyHintsButton.setVisibility(View.VISIBLE);
        }else {
            title.setVisibility(View.GONE);
            subtitle.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            rightImage.setVisibility(View.GONE);
            timeTitle.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
            dailyHintsTitle.setVisibility(View.GONE);
            dailyHintsTime.setVisibility(View.GONE);
            dailyHintsSubtitle.setVisibility(View.GONE);
            dailyHintsButton.setVisibility(View.GONE);
        }
    }
}
