/*
 * Holds the views of one news row and fills them from a NewsBean. Text fields are set directly,
 * while the image is loaded by Glide into the row's ImageView, with ic_img_fail shown on error.
 * The row's progress bar is visible from the start of the load until the image or the error
 * drawable arrives.
 */
package com.minovex.business.news;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.minovex.GlideApp;
import com.tapgames.coloringtap.R;

public class NewsItemHolder extends RecyclerView.ViewHolder {
    final CardView card;
    final TextView getNowButton;
    final TextView desc;
    final TextView title;
    final ImageView image;
    final View progressBar;

    public NewsItemHolder(View itemView) {
        super(itemView);
        card = itemView.findViewById(R.id.cardView);
        getNowButton = itemView.findViewById(R.id.tv_get_now);
        desc = itemView.findViewById(R.id.tv_des);
        title = itemView.findViewById(R.id.tv_title);
        image = itemView.findViewById(R.id.ivImage);
        progressBar = itemView.findViewById(R.id.progressBar);
    }

    public void bind(NewsBean bean) {
        getNowButton.setText(bean.getButtonText());
        title.setText(bean.getTitle());
        desc.setText(bean.getDescription());

        String imgUrl = bean.getImageUrl();

        // Glide.with(itemView) ties the request to that view's lifecycle, and loading into the
        // same ImageView on rebind cancels the earlier request for it.
        GlideApp.with(itemView).load(imgUrl).error(R.drawable.ic_img_fail).into(new DrawableImageViewTarget(image) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                // The super calls keep Glide's default drawable handling; each override only adds
                // the progress bar toggle.
                super.onLoadStarted(placeholder);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
