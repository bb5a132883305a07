/*
 * Header row of the my-works list. It shows the user's avatar, name, last sync time, progress and
 * achievement count, or a login prompt when logged out. The constructor looks up the views once
 * and hides the achievement badge when AchieveManager reports it disabled. bindProfile() attaches
 * click listeners on first use, then fills user data and the achievement count from the adapter
 * state. Clicks open settings, achievements or LoginActivity, the last only while no user id is
 * stored.
 */
package com.minovex.business.self.mywork;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.minovex.GlideApp;
import com.minovex.account.listener.ColorUserManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.achieve.AchieveActivity;
import com.minovex.business.self.ProgressHeaderHolder;
import com.minovex.business.self.login.LoginActivity;
import com.minovex.business.setting.SettingActivity;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.ui.widget.RubikTextView;
import com.tapgames.coloringtap.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProfileViewHolder extends EmptyViewHolder {
    ImageView headerBgView;
    ImageView headerImage;
    TextView nameView;
    TextView loginHintView;
    TextView syncTipView;
    View badgeView;
    RubikTextView achieveNumView;

    View settingView;
    View loggedInContainer;
    View loggedOutContainer;
    /**
     * Guards bindClickListeners() so rebinding the holder does not attach listeners again. The
     * lambdas keep the Fragment from the first bind.
     */
    boolean listenersBound = false;
    View itemView;
    /**
     * Shared by every holder. It formats to minute precision with US locale digits whatever the
     * device locale.
     */
    private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.US);

    /**
     * Wraps the same item view to drive the completion view, the percent text and the progress.
     */
    private final ProgressHeaderHolder userInfoView;

    public ProfileViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;


        headerBgView = itemView.findViewById(R.id.iv_header_bg);
        headerImage = itemView.findViewById(R.id.iv_header);
        nameView = itemView.findViewById(R.id.tv_name);
        loginHintView = itemView.findViewById(R.id.login_hint);
        syncTipView = itemView.findViewById(R.id.tv_sync_tip);

        badgeView = itemView.findViewById(R.id.btn_badge);
        achieveNumView = itemView.findViewById(R.id.achieveNum);
        settingView = itemView.findViewById(R.id.iv_setting);
        loggedInContainer = itemView.findViewById(R.id.logined_container);
        loggedOutContainer = itemView.findViewById(R.id.unlogin_container);

        userInfoView = new ProgressHeaderHolder(itemView);

        // With achievements disabled the badge is removed and the count hidden, since a count of 0
        // is made invisible.
        if (!AchieveManager.isEnabled()) {
            badgeView.setVisibility(View.GONE);
            setAchieveCount(0);
        }
        achieveNumView.setTypeface(achieveNumView.getTypeface(), Typeface.BOLD);
    }

    void bindClickListeners(Fragment fragment) {
        if (listenersBound) {
            return;
        }
        listenersBound = true;

        settingView.setOnClickListener((v) -> openSettings(fragment, v));
        headerImage.setOnClickListener((v) -> openLoginFromHeader(fragment, v));

        badgeView.setOnClickListener((v) -> openAchievements(fragment, v));
        loginHintView.setOnClickListener((v) -> openLoginFromHint(fragment, v));
    }

    private static void openSettings(Fragment fragment, View v) {
        PbnAnalyze.MyWorkScreen.clickSetting();
        SettingActivity.start(fragment.getActivity());
    }

    /**
     * Opens login only when no user id is stored; a logged-in user tapping the header gets
     * nothing.
     */
    private static void openLoginFromHeader(Fragment fragment, View v) {
        if (TextUtils.isEmpty(ColorUserManager.getUserId())) {
            PbnAnalyze.MyWorkScreen.clickLogIn();
            LoginActivity.start(fragment.getActivity());
        }
    }

    private static void openLoginFromHint(Fragment fragment, View v) {
        if (TextUtils.isEmpty(ColorUserManager.getUserId())) {
            PbnAnalyze.MyWorkScreen.clickLogIn();
            LoginActivity.start(fragment.getActivity());
        }
    }

    private static void openAchievements(Fragment fragment, View v) {
        PbnAnalyze.MyWorkScreen.clickAch();
        AchieveActivity.start(fragment.getActivity(), null, "mywork");
    }

    /**
     * A null state binds listeners only. A state without info still updates the achievement count
     * from value.
     */
    public void bindProfile(Fragment fragment, MyWorksAdapter.AdapterState position) {
        bindClickListeners(fragment);
        if (position == null) {
            return;
        }

        if (position.info != null) {
            bindUserData(fragment, position.info);
        }
        setAchieveCount(position.value);
    }

    public void bindUserData(Fragment fragment, MyWorksAdapter.CardStyle info) {
        // When selected is false, the logged-in container is shown with name and sync tip; when
        // true, the logged-out container is shown. The images and progress below are updated in
        // both cases.
        if (!info.selected) {
            loggedInContainer.setVisibility(View.VISIBLE);
            loggedOutContainer.setVisibility(View.GONE);

            nameView.setText(info.thumbPath);

            String syncTip;
            // The stored sync time is multiplied by 1000 because Date takes milliseconds, e.g.
            // 1500 becomes 1500000. A value of zero or less shows the sync message instead of a
            // time.
            long lastSyncTime = ColorUserManager.getLastSyncTime() * 1000L;
            if (lastSyncTime > 0) {
                syncTip = nameView.getResources().getString(R.string.pbn_myworks_last_sync_prefix) + " ";
                syncTip += DATE_FORMAT.format(new Date(lastSyncTime));
            } else {
                syncTip = nameView.getResources().getString(R.string.pbn_cloud_msg_user_data_sync);
            }
            syncTipView.setText(syncTip);

        } else {
            loggedOutContainer.setVisibility(View.VISIBLE);
            loggedInContainer.setVisibility(View.GONE);
        }

        // Draws a white circle behind the avatar.
        GlideApp.with(fragment).load(new ColorDrawable(nameView.getResources().getColor(R.color.white)))
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new CircleCrop())).into(new com.bumptech.glide.request.target.DrawableImageViewTarget(headerBgView) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
            }
        });
        // Loads info.title when it is non-empty, otherwise placeholderRes, both cropped to a
        // circle.
        GlideApp.with(fragment).load(!TextUtils.isEmpty(info.title) ? info.title : info.placeholderRes)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new CircleCrop())).into(new com.bumptech.glide.request.target.DrawableImageViewTarget(headerImage) {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                super.onResourceReady(resource, transition);
            }
        });
        userInfoView.completeView.setVisibility(info.visibility);
        userInfoView.percentText.setText(info.fallbackUrl);
        userInfoView.updateProgress(info.progress);
    }

    /**
     * Counts above zero are shown. Zero or negative counts use INVISIBLE, so the view keeps its
     * space in the layout.
     */
    public void setAchieveCount(int count) {
        if (achieveNumView != null) {
            achieveNumView.setText("" + count);
            achieveNumView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
