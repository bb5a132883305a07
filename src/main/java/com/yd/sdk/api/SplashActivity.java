/*
 * A launcher screen that runs before the game. It first calls AdApi.applicationInit, then shows a
 * layout for 2500 ms and then opens the agreement dialog. When the player agrees, it checks the
 * splash setting from BmobMgr. If that setting is the CSJ type, it opens TTNativeSplashActivity;
 * otherwise it starts the game Activity named in the manifest meta-data. In both cases the splash
 * finishes itself.
 */
package com.yd.sdk.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.oo.sdk.commonlibrary.DialogAgreement;
import com.yd.sdk.m233ad.config.BmobMgr;
import com.yd.sdk.m233ad.config.BmobType;
import com.yd.sdk.m233ad.tt.TTNativeSplashActivity;
import com.yd.sdk.m233ad.utils.IdentifierGetter;
import com.yd.sdk.m233ad.utils.LogUtils;

public class SplashActivity extends Activity {

	/**
	 * Guards launchGame so the game Activity is started at most once.
	 */
	boolean hasEnterGame;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//不是任务栈根时直接结束
		if (!this.isTaskRoot()) {
			finish();
			return;
		}

		init();

		//创建画面
		setContentView(IdentifierGetter.getLayoutIndentifier(this, "activity_notice"));
		LinearLayout splash_activity = (LinearLayout) this.findViewById(IdentifierGetter.getIDIndentifier(this, "activity_splash"));
		// Alpha from 1.0 to 1.0 causes no visible change, so the animation only acts as a 2500 ms
		// timer before the dialog appears.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
		alphaAnimation.setDuration(2500);
		splash_activity.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				//弹出协议
				DialogAgreement.show(SplashActivity.this, new DialogAgreement.AgreementListener() {
					@Override
					public void agree() {
						// Any value other than BMOBTYPE_CSJ, including no configured splash, skips
						// the ad screen and goes straight to the game.
						if(BmobMgr.getInstance().getOpenSplash() != BmobType.BMOBTYPE_CSJ) {
							LogUtils.d("TT开屏未配置");
							launchGame();
						}else {
							LogUtils.d("开屏开启");
							Intent intent = new Intent(SplashActivity.this, TTNativeSplashActivity.class);
							SplashActivity.this.startActivity(intent);
						}
						finish();
					}
					@Override
					public void disagree() {

					}
				});

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	}


	private void init(){
		//初始化广告的id
		AdApi.applicationInit(this.getApplication());
	}

	private void launchGame() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (hasEnterGame) {
						return;
					}

					ApplicationInfo info = null;
					// GET_META_DATA is needed for info.metaData to be filled.
					info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

					if (info == null) {
						return;
					}

					// If "game_main" is absent, String.valueOf turns the null into the text "null"
					// and the launch fails. A null metaData bundle also throws. Both failures end
					// in the catch below.
					String gameMainClassStr = String.valueOf(info.metaData.getString("game_main"));

					// The meta-data value must be a fully qualified class name inside this
					// package.
					ComponentName componentName = new ComponentName(getPackageName(), gameMainClassStr);

					Intent launchIntent = new Intent();
					launchIntent.setAction(Intent.ACTION_MAIN);
					launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					launchIntent.setComponent(componentName);

					SplashActivity.this.startActivity(launchIntent);
					SplashActivity.this.finish();
					// The flag is set only after startActivity succeeds, so a failed launch leaves
					// it false.
					hasEnterGame = true;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}
}
