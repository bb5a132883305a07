/*
 * Shows a popup with an image, a message and a click action, pinned to the right edge just above
 * the activity's tab layout. It slides in from the right if asked to, and dismissAnimated can
 * slide it out before dismissing.
 */
package com.minovex.business.packs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

public class UnlockPopup extends PopupWindow {

	private LinearLayout rootLayout;
	private ImageView imageView;
	private TextView messageView;
	private ImageView enterView;
	private final int popWidth;
	private final int popHeight;

	public UnlockPopup(Context context) {
		super(context);

		final Resources resources = context.getResources();
		popWidth = resources.getDimensionPixelSize(R.dimen.jigsaw_unlock_pop_width);
		popHeight = resources.getDimensionPixelSize(R.dimen.jigsaw_unlock_pop_height);

		final View rootView = LayoutInflater.from(context).inflate(R.layout.pop_jigsaw_unlock, null);
		setContentView(rootView);
		// The height is fixed at popHeight, which the vertical position calculation also relies
		// on.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(popHeight);
		// A fully transparent background, so only the inflated layout is visible.
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		rootLayout = rootView.findViewById(R.id.l_root);
		imageView = rootView.findViewById(R.id.iv_image);
		messageView = rootView.findViewById(R.id.tv_msg);
		enterView = rootView.findViewById(R.id.iv_enter);
	}

	public void showUnlock(
			Activity activity,
			boolean showX,
			View parentView,
			Bitmap bitmap,
			int bitmapColor,
			Runnable onClick) {
		showUnlockWithHint(activity, showX, parentView, bitmap, bitmapColor, onClick, activity.getString(R.string.pbn_jigsaw_unlock_hint));
	}

	public void showUnlockWithHint(
			Activity activity,
			boolean showX,
			View parentView,
			Bitmap bitmap,
			int bitmapColor,
			Runnable onClick,
			String message) {

		final View tabLayout = activity.findViewById(R.id.tabLayout);
		final int [] locations = new int[2];
		tabLayout.getLocationInWindow(locations);

		final int x = 0;
		// The popup's bottom lands s21 below the top of the tab layout. For example, a tab top of
		// 1800, popHeight 200 and s21 of 30 give y 1630 and a bottom edge at 1830.
		int y = locations[1] - popHeight + activity.getResources().getDimensionPixelSize(R.dimen.s21);

		// TOP with RIGHT and x of 0 places the popup flush with the right edge at the computed y.
		showAtLocation(parentView, Gravity.TOP | Gravity.RIGHT, x, y);
		// start animation.
		if (showX) {
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
			rootLayout.startAnimation(animation);
		}
		// A null bitmap leaves the previously set image and background as they were.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setBackgroundColor(Color.WHITE);
		}
		messageView.setText(message);

		// Touches on the root go to a PressFeedbackListener built on enterView, and a click on the
		// root runs onClick.
		final View.OnTouchListener listener = new PressFeedbackListener(enterView);
		rootLayout.setOnTouchListener(listener);
		rootLayout.setOnClickListener((view) -> runClick(onClick, view));
	}

	private static void runClick(Runnable onClick, View view) {
		onClick.run();
	}

	public void setBackgroundRes(int background) {
		rootLayout.setBackgroundResource(background);
	}

	public void dismissAnimated(boolean animated, Runnable onDismiss, Activity activity) {
		// When animated, the popup is dismissed and onDismiss runs only after the slide-out ends.
		// Without animation it is dismissed at once and onDismiss is not called.
		if (animated) {
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					dismiss();
					if (onDismiss != null) {
						onDismiss.run();
				}
			}

				@Override
				public void onAnimationRepeat(Animation animation) {

			}
			});
			rootLayout.startAnimation(animation);
		} else {
			dismiss();
		}
	}
}
