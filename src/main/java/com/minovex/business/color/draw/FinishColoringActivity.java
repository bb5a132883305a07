/*
 * Runs the screen shown after a picture is finished. It animates the finished thumbnail, rebuilds
 * the picture in a fill view and replays the colouring step by step, and it offers save, share,
 * next-picture and exit actions. The flow is a chain of callbacks posted on one main-thread
 * handler, and each step re-checks isAlive before touching views, so leaving the screen stops the
 * chain. Bitmaps arrive as shared cache references named in the intent, and they are released
 * either after the fill view finishes its own release or directly in onDestroy. A daily rank line,
 * a quote typer and an easter-egg Lottie animation each depend on A/B switches or cached data.
 */
package com.minovex.business.color.draw;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.util.Consumer;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.MarketingAnalyze;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.PicStatusUpdater;
import com.minovex.business.animation.TransitionAnimator;
import com.minovex.business.ads.InterstitialAd;
import com.minovex.business.color.ColoringBitmapCache;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.draw.bitmaptask.ColorDrawInitTask;
import com.minovex.business.color.draw.bitmaptask.ImageLoadTask;
import com.minovex.business.color.draw.dialog.QuotesBottomDialog;
import com.minovex.business.color.draw.guide.GuideManager;
import com.minovex.business.color.draw.interstitial.ExitColoringAd;
import com.minovex.business.color.draw.lottie.LottieLoadTask;
import com.minovex.business.color.draw.particle.ParticleEffect;
import com.minovex.business.color.draw.particle.ParticleEffectManager;
import com.minovex.business.color.draw.replay.ImageSaver;
import com.minovex.business.color.draw.replay.ReplayScheduler;
import com.minovex.business.color.feedback.FeedbackHelper;
import com.minovex.business.color.panel.ColorPanel;
import com.minovex.business.color.wallpaper.ActivityResultHelper;
import com.minovex.business.feedback.FeedbackManager;
import com.minovex.business.color.wallpaper.ShareTipView;
import com.minovex.business.follow.FollowTrigger;
import com.minovex.business.main.MainActivity;
import com.minovex.business.panel.StubColorPanel;
import com.minovex.business.pay.PbnBilling;
import com.minovex.business.skin.SkinImageView;
import com.minovex.business.stats.RateUsManager;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.core.source.ColorSource;
import com.minovex.color.fill.data.core.task.ColorTask;
import com.minovex.color.fill.data.core.task.TaskListener;
import com.minovex.color.fill.view.gestures.GestureImageView;
import com.minovex.common.animation.ViewCrossFader;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.util.BitmapLoadTask;
import com.minovex.common.util.DeviceUtils;
import com.minovex.common.util.TextHighlighter;
import com.minovex.common.widget.Clickable;
import com.minovex.crash.CrashReporter;
import com.minovex.data.observer.ImgChangeBroadcaster;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.BitmapRef;
import com.minovex.library.base.DateUtil;
import com.minovex.library.base.ToastUtils;
import com.minovex.shimmer.ShimmerFrameLayout;
import com.minovex.shimmer.config.ShimmerBuilder;
import com.minovex.ui.widget.PressFeedbackListener;
import com.minovex.ui.widget.PrintTextView;
import com.minovex.ui.widget.QuoteTyper;
import com.tapgames.coloringtap.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Implements the ColorDrawInitTask callback. The task asks getColorView for the view to draw into,
 * then calls onDrawReady with the colour data and a thumbnail, and the later stages of the finish
 * flow build on that.
 */
public class FinishColoringActivity extends BaseActivity implements ColorDrawInitTask.ColorDrawCallback {

    /**
     * A non-empty name on Lollipop or later selects the shared-element entry instead of the
     * immediate thumbnail path.
     */
    private String transitionName;
    private String preTransitionName;
    private ImageView previewImageView;
    private List<ColorTask> colorRegions;
    private View rainbowView;
    /**
     * Created in onCreate on the main thread. Every delayed step of the finish animation and the
     * replay is posted here, and onDestroy removes all pending callbacks.
     */
    private Handler handler3;
    private FillColorImageView fillColorImageView;
    private String pictureId;
    private String quotes;
    /**
     * Thumbnail handed over by onDrawReady. It is passed to the bottom panel on a colour-type-2
     * submit and cleared in onDestroy.
     */
    private Bitmap pendingBitmap;
    private ImageSaver finishPanel;
    private int colorType;
    private View placeView;
    private ViewGroup fivContainer;
    private ImageView thumbImageView;
    /**
     * Set only once the colour regions are loaded. Until then a colour-type-2 submit is parked in
     * pendingAction, and a submit does not rebuild the replay.
     */
    private boolean dataReady = false;
    private ColorPanel bottomPanel;
    /**
     * Submit deferred by onNextAction while data is not ready; onColorRegionsLoaded runs it once
     * and clears it.
     */
    private Runnable pendingAction;
    private ReplayScheduler replayController;
    private QuotesBottomDialog shareDialog;
    private ImageLoadTask colorDataLoader;
    private ColorDrawInitTask dataTask;
    private RelativeLayout rootLayout;
    private View cnWallpaperView;
    private ImageView replayButton;
    private FollowTrigger interstitialHelper;
    private int animStage;
    private ImageView lightImageView;
    private BitmapRef originBitmapRef;
    private BitmapRef coloredBitmapRef;
    private BitmapRef idleBitmapRef;
    private BitmapRef enterTransBitmapRef;//入口动画传过来的缩略图
    private ParticleEffectManager fillEffect;
    private FrameLayout particleLayout;
    private FeedbackManager feedbackHelper;
    private int sizeType;
    private Bitmap thumbBitmap;
    private FeedbackHelper progressTracker;
    /**
     * True between onReplayStart and onReplayReady. onPause and onResume use it to stop and
     * restart the replay scheduler only while it is playing.
     */
    private boolean replaying;
    /**
     * Value returned by playFireworks, which onDestroy hands back to stopSound.
     */
    private int progressValue = 0;
    /**
     * Set when the follow prompt is shown as a modal on exit, so onBackPressed does not also show
     * the exit ad.
     */
    private boolean adShown;
    /**
     * When non-empty after parsing, exiting opens the main screen on this library category instead
     * of going back.
     */
    private String backLibrary = "";
    private String cateName;
    /**
     * Current quote render task. A running one blocks new requests, and onDestroy cancels it.
     */
    private BitmapLoadTask shareTask;
    private ShimmerFrameLayout shimmerView;
    private LottieAnimationView lottieView;
    private LottieLoadTask loadLottieTask;
    /**
     * True only after a cached composition was applied. Every later Lottie play, pause or show
     * call checks it, so lottieView is never played without data.
     */
    private boolean lottieLoaded;
    private Disposable userDataDisposable;

    /**
     * Reads the extras into fields and returns false only when there is no intent or no picture
     * id. The three bitmap keys are looked up in ColoringBitmapCache, so any of those refs may be
     * null. The enter-transition thumbnail is looked up by a key built from the picture id and
     * retained here; on the valid path, onDestroy balances this with one release.
     */
    private boolean parseIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            CrashReporter.reportError("parseIntentData Fail for no Intent" , false, false);
            return false;
        }

        preTransitionName = intent.getStringExtra("pre_tranistion");
        transitionName = intent.getStringExtra("transition");
        pictureId = intent.getStringExtra("id");
        quotes = intent.getStringExtra("quotes");
        cateName = intent.getStringExtra("cate_name");
        backLibrary = intent.getStringExtra("back_library");
        colorType = intent.getIntExtra("color_type", -1);
        sizeType = intent.getIntExtra("size_type", -1);
        originBitmapRef = ColoringBitmapCache.get(intent.getStringExtra("origin_bitmap"));
        coloredBitmapRef = ColoringBitmapCache.get(intent.getStringExtra("colored_bitmap"));
        idleBitmapRef = ColoringBitmapCache.get(intent.getStringExtra("idle_bitmap"));
        enterTransBitmapRef = ColoringBitmapCache.get("enter_trans_bitmap_" + pictureId);
        if(enterTransBitmapRef != null){
            enterTransBitmapRef.retain();
        }
        //保护逻辑
        if (TextUtils.isEmpty(pictureId)) {
            CrashReporter.reportError("parseIntentData Fail for no KEY_INTENT_ID" , false , false);
            return false;
        }

        return true;
    }

    /**
     * Set when parsing fails, so that onDestroy returns before touching views that were never
     * looked up.
     */
    private boolean intentInvalid;
    private boolean intentValid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!parseIntentData()) {
            intentInvalid = true;
            setResult(RESULT_CANCELED);
            //App被回收的时候参数缺失的情况
            ToastUtils.showToast(R.string.pbn_err_app_already_closed);
            finish();
            return;
        }
        intentValid = true;
        // sizeType 2 is the wallpaper size. Later code also uses it to pick a 16:9 preview, white
        // backgrounds and the share tip.
        if (sizeType == 2) {
            //sizeType是壁纸
            setContentView(R.layout.activity_finish_color_wallpaper);
        } else {
            setContentView(R.layout.activity_finish_color);
        }
        rootLayout = findViewById(R.id.rootLayout);
        lightImageView = findViewById(R.id.imgv_light);
        handler3 = new Handler();

        //接收从新播放动画过来的bitmapRef
        if (enterTransBitmapRef != null) {
            thumbBitmap = enterTransBitmapRef.getBitmap();
            CrashReporter.addEvent("[BitmapRef] FinishColorActivity from replayControl thumb:" + thumbBitmap);
        }
        // Falls back to the cached thumbnail file when no usable bitmap came from the enter
        // transition. BitmapFactory.decodeFile returns null when decoding fails, so thumbBitmap
        // can still be null here.
        if (thumbBitmap == null || thumbBitmap.isRecycled()) {
            thumbBitmap = loadThumbBitmap();
        }

        fillColorImageView = findViewById(R.id.fillColorImageView);

        // The fill view only displays the rebuilt picture and the replay on this screen, so touch
        // input is turned off.
        fillColorImageView.setPanLimit(1);
        fillColorImageView.setEnableTouch(false);
        fillColorImageView.setMinimumScaleType(1);
        previewImageView = findViewById(R.id.imageView);
        progressTracker = new FeedbackHelper().init(this);
        particleLayout = findViewById(R.id.flParticle);
        // The shared-element path needs Lollipop window transitions and a transition name from the
        // caller. Otherwise the thumbnail is shown at once, and the same animation chain starts
        // from onThumbShown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(transitionName)) {
            startSharedElementTransition();
        } else {
            showThumbWithoutTransition();
        }

        // Marks the picture completed as soon as this screen opens, before any animation runs.
        PicStatusUpdater.markCompleted(pictureId);

        // 彩蛋动画
        lottieView = (LottieAnimationView) findViewById(R.id.lottieView);
        // The composition is only loaded here. It is first shown and played in onReplayReady,
        // after the replay has finished.
        loadLottieComposition();

        // 底部文案优化提示
        hintsTipView = findViewById(R.id.vHintsTip);
        // The extra hint view is visible only with this A/B switch on. The Continue handler checks
        // the same switch before animating the hint away.
        if (ABTestManager.getInstance().isSwitchOn("finishPageExtraHints", "off")) {
            hintsTipView.setVisibility(View.VISIBLE);
        }

        this.quotesText = findViewById(R.id.printTextView);
        this.headImageView = findViewById(R.id.iv_head);
        this.quotesContainer = findViewById(R.id.container_quotes);
        this.rainbowView = findViewById(R.id.ivRainbow);

        // 获取今日完成数的排名
        checkDayRank();
    }

    /**
     * Starts the load only when a cached Lottie exists for this picture. Otherwise lottieLoaded
     * stays false and the view is never shown or played.
     */
    private void loadLottieComposition() {
        if (LottieLoadTask.hasCachedLottie(pictureId)) {
            loadLottieTask = new LottieLoadTask(pictureId, (result) -> FinishColoringActivity.this.onLottieLoaded(result), true);
            loadLottieTask.executeOnExecutor(LottieLoadTask.executor);
        }
    }

    /**
     * A null result leaves lottieLoaded false. On success the animation is set to loop forever,
     * but it only starts playing in onReplayReady.
     */
    private void onLottieLoaded(LottieLoadTask.LottieLoadResult result) {
        if (result != null) {
            lottieView.setImageAssetDelegate(result.imageDelegate);
            lottieView.setComposition(result.composition);
            lottieView.setRepeatCount(LottieDrawable.INFINITE);
            lottieLoaded = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isAlive is false once back was pressed or the activity is finishing, so nothing is
        // restarted then.
        if (!isAlive()) return;
        if (replaying && replayController != null) replayController.start();
        if (fillEffect != null) fillEffect.start();
        if (shimmerView != null) shimmerView.startShimmer();

        if (bottomPanel != null) bottomPanel.resume();
        if (lottieLoaded) lottieView.resumeAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isAlive()) return;
        if (replaying && replayController != null) replayController.stop();
        if (fillEffect != null) fillEffect.stop();
        if (shimmerView != null) shimmerView.stopShimmer();

        if (bottomPanel != null) bottomPanel.pause();
        if (lottieLoaded) lottieView.pauseAnimation();

        // The quote typer is released on every pause, and again in onDestroy.
        if (quotesHelper != null) {
            quotesHelper.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from screens started from here are passed on to ActivityResultHelper.
        ActivityResultHelper.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        CrashReporter.addEvent("[BitmapRef] FinishColoringActivity onDestroy begin");
        super.onDestroy();
        // After a failed parse no views were looked up, so the cleanup below would reach null
        // fields.
        if(intentInvalid){
            return;
        }

        if (loadLottieTask != null) {
            loadLottieTask.cancel(true);
        }
        if (shareTask != null) {
            shareTask.cancel(true);
        }

        lottieView.setImageDrawable(null);

        if(!intentValid)return;

        if (fillEffect != null) {
            fillEffect.stop();
            fillEffect = null;
        }

        InterstitialAd.release("inter01");
        if (colorDataLoader != null) colorDataLoader.cancel();
        if (dataTask != null) dataTask.cancel(true);
        if (replayController != null) replayController.cancel();
        if (interstitialHelper != null) {
            interstitialHelper.dismiss();
            interstitialHelper = null;
        }
        if (progressTracker != null) {
            progressTracker.stopSound(progressValue);
        }
        if (userDataDisposable != null) userDataDisposable.dispose();
        if (bottomPanel != null) bottomPanel.release();
        if (feedbackHelper != null) feedbackHelper.hide();
        // With a data task, the fill view releases asynchronously: the bitmap refs and the task's
        // data are released only in onFillReleased, once the view reports it is done. Without a
        // task, nothing else is waiting on the refs, so they are released at once.
        if (fillColorImageView != null) {
            if (dataTask != null) {
                fillColorImageView.setProgramReleaseCallback(FinishColoringActivity.this::onFillReleased);
                fillColorImageView.release();
            } else {
                fillColorImageView.release();
                CrashReporter.addEvent("[BitmapRef] FinishColoring fillColorImageView Release without replay!");
                releaseBitmapRefs();
            }
        }
        if (enterTransBitmapRef != null) {
            enterTransBitmapRef.release();
            enterTransBitmapRef = null;
        }
        // Removing every pending callback stops the remaining steps of the animation chain and any
        // posted replay step.
        if (handler3 != null) handler3.removeCallbacksAndMessages(null);
        pendingBitmap = null;

        if (quotesHelper != null) {
            quotesHelper.release();
        }

        CrashReporter.addEvent("[BitmapRef] FinishColoringActivity onDestroy OK!");
    }

    /**
     * Release callback from the fill view. It destroys the init task's data first and then drops
     * any bitmap refs still held.
     */
    private void onFillReleased() {
        CrashReporter.addEvent("[BitmapRef] FinishColoring fillColorImageView Release finished!");
        if (dataTask != null) {
            dataTask.destroy();
        }
        releaseBitmapRefs();
    }

    /**
     * Each ref is released once and its field nulled, so a later call, such as from onDestroy
     * after startDataTask, skips refs that are already gone.
     */
    private void releaseBitmapRefs() {
        if (originBitmapRef != null) {
            originBitmapRef.release();
            originBitmapRef = null;
        }

        if (coloredBitmapRef != null) {
            coloredBitmapRef.release();
            coloredBitmapRef = null;
        }

        if (idleBitmapRef != null) {
            idleBitmapRef.release();
            idleBitmapRef = null;
        }
    }

    /**
     * Decodes the cached thumbnail file for the picture id; the result is null if decoding fails.
     */
    private Bitmap loadThumbBitmap() {
        File thumbFile = ColorCachePaths.resolveThumbFile(pictureId);
        return BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
    }

    private void showThumbWithoutTransition() {
        Bitmap bitmap;
        if ((thumbBitmap == null || thumbBitmap.isRecycled())) {
            bitmap = loadThumbBitmap();
        } else {
            bitmap = thumbBitmap;
        }
        previewImageView.setImageBitmap(bitmap);
        onThumbShown(false);
    }

    @Override
    public void onBackPressed() {
        // Setting backPressed makes isAlive false, which stops every posted step and callback that
        // checks it.
        backPressed = true;
        if (bottomPanel != null) {
            bottomPanel.release();
        }

        // The exit ad is tried only when no follow prompt was shown as a modal and the user is not
        // VIP. When showExitAdTracked returns true, finishing is left to finishAfterExitAd and
        // this method returns without finishing.
        boolean showResult = !adShown && !PbnBilling.isVip() && new ExitColoringAd(this).showExitAdTracked(this:: finishAfterExitAd);
        PbnAnalyze.ColoringScreen.clickBack(showResult);
        if(showResult){
            return;
        }
        setResult(RESULT_OK);
        super.onBackPressed();
        ImgChangeBroadcaster.sendImgChange(this, pictureId, 2, quotes);
    }

    /**
     * Runs after the exit ad. It finishes through super.finish and sends the same image-change
     * broadcast as the normal back path.
     */
    private void finishAfterExitAd() {
        setResult(RESULT_OK);
        super.finish();
        ImgChangeBroadcaster.sendImgChange(this, pictureId, 2, quotes);
    }

    /**
     * Puts the thumbnail on the preview view and gives it the caller's transition name, so the
     * window's shared-element enter transition can pair with it. The 200 ms transition set leaves
     * out the system bars. The chain continues from onTransitionEnd, or from
     * onSharedTransitionDone if the transition has not started within 800 ms.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private void startSharedElementTransition() {
        Bitmap bitmap = null;
        if (thumbBitmap == null || thumbBitmap.isRecycled()) {
            bitmap = loadThumbBitmap();
        } else {
            bitmap = thumbBitmap;
        }
        previewImageView.setImageBitmap(bitmap);
        TransitionSet transitionSet = new TransitionSet();
        // Exclude system bar from the transition animation. This will ensure that the status bar
        // and the navigation bar will not disappear in the middle of the animation.
        transitionSet.excludeTarget(android.R.id.statusBarBackground, true);
        transitionSet.excludeTarget(android.R.id.navigationBarBackground, true);
        transitionSet.setDuration(200);
        getWindow().setSharedElementEnterTransition(transitionSet);
        previewImageView.setTransitionName(transitionName);
        previewImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        previewImageView.setVisibility(View.VISIBLE);
        Transition.TransitionListener listener = new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                transitionStarted = true;
                com.debug.log.Logger.info("ImageView", previewImageView.getWidth(), previewImageView.getHeight(), previewImageView.getTop());
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // The listener removes itself first, so a repeated end callback cannot start the
                // chain a second time.
                transitionSet.removeListener(this);
                if (isFinishing() || isDestroyed()) {//这里判断Activity存活
                    return;
                }
                onThumbShown(true);
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        };

        transitionSet.addListener(listener);
        // Fallback: if onTransitionStart has not fired within 800 ms, the chain starts without the
        // transition.
        handler3.postDelayed(() -> onSharedTransitionDone(transitionSet, listener), 800);
    }

    /**
     * Removes the listener in either case. If the transition already started, onTransitionEnd owns
     * the next step, so this returns early and onThumbShown does not run twice.
     */
    private void onSharedTransitionDone(TransitionSet transitionSet, Transition.TransitionListener listener) {
        transitionSet.removeListener(listener);
        if (transitionStarted) {
            return;
        }

        if( !isAlive())//这里判断Activity存活
            return;

        onThumbShown(false);
    }

    /**
     * Set by onTransitionStart and read by the 800 ms fallback.
     */
    boolean transitionStarted;

    /**
     * Both the transition path and the fallback arrive here. The chain that follows runs zoom
     * after 480 ms, light shake, thumbnail fade, sky, completion views, quote and rainbow, titles,
     * and then data loading.
     */
    protected void onThumbShown(boolean shared) {
        animStage = 1;
        prepareScaleAnimation();
    }

    private void prepareScaleAnimation() {
        previewImageView.clearAnimation();
        handler3.postDelayed(FinishColoringActivity.this ::zoomThumb, 480);
    }

    /**
     * The target width is 300 dp, or 450 dp on large screens, and the height uses a 16:9 ratio
     * only for wallpapers. The preview is laid out at full screen width and scaled down to the
     * target. For example, at 1080 px wide and density 3, width is 900 px and scale is 900/1080 ≈
     * 0.833, so a 1080×1920 wallpaper preview shrinks to 900×1600, the same box as the light view.
     */
    private void zoomThumb() {
        if (!isAlive()) return;
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        float width = 0f;
        float height = 0f;
        float heightRatio = 1.0f;
        int widthPixels = metrics.widthPixels;
        if (sizeType == 2) {
            heightRatio = 1.7777778f;
            if (DeviceUtils.isLargeScreen(this)) {
                width = 450 * metrics.density;
            } else {
                width = 300 * metrics.density;
            }

            height = width * heightRatio;
        } else {
            if (DeviceUtils.isLargeScreen(this)) {
                width = 450 * metrics.density;
            } else {
                width = 300 * metrics.density;
            }

            height = width * heightRatio;
        }

        float scale = width / (float) widthPixels;
        RelativeLayout.LayoutParams lrp = (RelativeLayout.LayoutParams) lightImageView.getLayoutParams();
        lrp.width = (int) width;
        lrp.height = (int) height;
        lrp.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) previewImageView.getLayoutParams();
        lp.width = widthPixels;
        lp.height = (int) (widthPixels * heightRatio);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        previewImageView.setLayoutParams(lp);
        previewImageView.setAdjustViewBounds(false);
        // FIT_XY stretches the thumbnail to fill the new box, so after scaling its edges match the
        // light view's size.
        previewImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        previewImageView.animate().setDuration(400).scaleX(scale).scaleY(scale).start();
        // The light animation starts 480 ms later, after the 400 ms zoom has finished.
        handler3.postDelayed(FinishColoringActivity.this :: showLightAnimation, 480);
    }

    private void showLightAnimation() {
        if (!isAlive()) return;
        // The shake on the light view lasts 1000 ms, and the fireworks sound starts with it. When
        // the shake ends, the light view is removed and the thumbnail fade begins.
        Animator animator = TransitionAnimator.createShakeAnimator(this, lightImageView, 1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                lightImageView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAlive()) return;
                lightImageView.setVisibility(View.GONE);
                rootLayout.removeView(lightImageView);
                onLightAnimationEnd();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
        progressValue = progressTracker.playFireworks();
    }

    /**
     * The particle effect is created once and reused; onPause and onResume stop and restart it.
     */
    private void showParticles() {
        if (fillEffect == null) {
            fillEffect = new ParticleEffect(this, particleLayout);
        }
        fillEffect.start();
    }

    private void onLightAnimationEnd() {
        fadeOutThumbImage();
    }

    /**
     * The 320 ms delay matches the fade duration, so the sky step runs once the thumbnail is fully
     * transparent.
     */
    private void fadeOutThumbImage() {
        previewImageView.animate().alpha(0f).setDuration(320).start();
        handler3.postDelayed(FinishColoringActivity.this :: onThumbFadedOut, 320);
    }

    private void onThumbFadedOut() {
        if (!isAlive()) return;
        showSkyBackground();
    }

    /**
     * Inserts a full-screen sky image at index 0 of the root layout, so it sits behind every
     * existing child, and fades it in over 320 ms.
     */
    private void showSkyBackground() {
        animStage = 2;
        ImageView sky = new SkinImageView(this);
        sky.setImageResource(R.drawable.img_sky);
        sky.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootLayout.addView(sky, 0, lp);

        sky.setAlpha(0f);
        sky.animate().setDuration(320).alpha(1f).start();

        handler3.postDelayed(FinishColoringActivity.this :: onSkyShown, 360);
    }

    /**
     * The preview view is removed and nulled here, so no later step may touch previewImageView.
     */
    private void onSkyShown() {
        if (!isAlive()) return;
        previewImageView.clearAnimation();
        rootLayout.removeView(previewImageView);
        previewImageView = null;
        setupCompletionViews();
    }

    /**
     * Shows the static thumbnail in the fill container until the fill view is ready, then
     * cross-fades from the placeholder to the container over 400 ms. In quotes mode the container
     * gets a fixed height from a dimension resource, and the quote text starts empty for the
     * typer.
     */
    private void setupCompletionViews() {
        thumbImageView = findViewById(R.id.thumbImageView);
        placeView = findViewById(R.id.placeView);
        fivContainer = findViewById(R.id.containerFIV);

        if (sizeType == 2) {
            thumbImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            fillColorImageView.setBackgroundColor(Color.WHITE);
            thumbImageView.setBackgroundColor(Color.WHITE);
        } else {
            thumbImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        thumbImageView.setImageBitmap(thumbBitmap);

        animStage = 3;
        if (isQuotesMode()) {
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) fivContainer.getLayoutParams();
            lp2.height = getResources().getDimensionPixelSize(R.dimen.s345);
            fivContainer.setLayoutParams(lp2);

            quotesText.setText("");
        }
        ViewCrossFader.crossFade(this, placeView, fivContainer, 400, FinishColoringActivity.this :: scheduleQuotesStep);
    }

    private void scheduleQuotesStep() {
        handler3.postDelayed(FinishColoringActivity.this :: onQuotesStep, 200);
    }

    private void onQuotesStep() {
        if (!isAlive()) return;
        setupQuotesPrinter();
        showRainbowAnimation();
    }

    /**
     * Runs only in quotes mode. The typer writes the quote into the text view next to the head
     * image and is released on pause and on destroy.
     */
    private void setupQuotesPrinter() {
        if (!isQuotesMode()) {
            return;
        }
        quotesHelper = new QuoteTyper();
        quotesHelper.start(quotesText, quotes, headImageView, quotesContainer, this);
    }

    private QuoteTyper quotesHelper;
    private PrintTextView quotesText;
    private ImageView headImageView;
    private ViewGroup quotesContainer;

    /**
     * The placeholder is not needed after the cross-fade, so it is removed and nulled. The rainbow
     * slides up from one own height below, with an overshoot, over 560 ms. The ImageSaver is
     * created here, before the next step wires the bottom buttons that use it for plain save and
     * share.
     */
    private void showRainbowAnimation() {
        rootLayout.removeView(placeView);
        placeView = null;
        TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        ta.setDuration(560);
        ta.setInterpolator(new OvershootInterpolator(1.5f));
        rainbowView.startAnimation(ta);
        rainbowView.setVisibility(View.VISIBLE);
        finishPanel = new ImageSaver(this);

        handler3.postDelayed(FinishColoringActivity.this :: startTitleAnimations, 1040);
    }

    /**
     * Runs 1040 ms after the rainbow starts. It fades the title in, wires the bottom bar from the
     * support stream and configures the shimmer, then starts the colour-data task 640 ms later.
     */
    private void startTitleAnimations() {
        if (!isAlive()) return;
        showTitleFade();
        subscribeUserData();
        startShimmer();
        handler3.postDelayed(FinishColoringActivity.this :: startDataTask , 640);
        handler3.postDelayed(FinishColoringActivity.this :: verifyActive, 800);
    }

    private void showTitleFade() {
        ImageView titleImg = findViewById(R.id.ivTitle);
        shimmerView = findViewById(R.id.shimmer_view_container);
        Animation titleAlpha = new AlphaAnimation(0f, 1f);
        titleAlpha.setDuration(640);
        shimmerView.setVisibility(View.VISIBLE);
        titleImg.startAnimation(titleAlpha);
    }

    private void startShimmer() {
        if (shimmerView != null) {
            ShimmerBuilder builder = new ShimmerBuilder();
            builder.setHighlightColor(Color.parseColor("#aaffffff")).setDuration(2000).setBaseAlpha(1.0f);
            shimmerView.setShimmer(builder.build());
        }
    }

    /**
     * Each value from the support stream rebuilds the bottom view on the main thread, passing the
     * VIP flag and whether this is a wallpaper. onDestroy disposes the subscription.
     */
    private void subscribeUserData() {
        userDataDisposable = App.getInstance().getBusinessManager().observeSupport()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(a -> {
                    setupBottomView(a, sizeType == 2);
                })
                .subscribe();
    }

    private boolean extraTipShown;
    private boolean backPressed;

    /**
     * Wires download, share and continue on the bottom bar and fades the bar in over 640 ms. For
     * wallpapers, a share tip is inflated from the bottom stub, and tapping it opens feedback.
     */
    private void setupBottomView(boolean hasVip, boolean hasWallpaper) {
        LinearLayout bottomView = findViewById(R.id.bottomView);
        LinearLayout layoutTop = bottomView.findViewById(R.id.lTop);
        FrameLayout fDown = layoutTop.findViewById(R.id.fDownload);
        FrameLayout fShare = layoutTop.findViewById(R.id.fShare);
        TextView tvNext = bottomView.findViewById(R.id.tvContinue);

        if ("gp".equals("cn")) {
            // 是cn渠道
            if (hasVip) {
                // 是vip，出现bottomStub上的内容
                ViewStub stub = bottomView.findViewById(R.id.bottomStub);
                bottomPanel = new StubColorPanel(this, rootLayout, stub);
                bottomPanel.show();
                bottomPanel.setOnActionClick(this::onNextButtonClick);
                extraTipShown = true;
                PbnAnalyze.FinishColoringScreen.logShowTiktokShare();
            }
        } else {
            if (hasWallpaper) {
                ViewStub stub = bottomView.findViewById(R.id.bottomStub);
                Clickable tip = new ShareTipView(this, rootLayout, stub);
                tip.show();
                tip.setClickListener(this::onExtraButtonClick);
            }
        }

        fDown.setOnClickListener(this::onDownloadClick);
        fShare.setOnClickListener(this::onShareClick);

        ImageView ivDown = fDown.findViewById(R.id.ivDownload);
        fDown.setOnTouchListener(new PressFeedbackListener(ivDown));

        ImageView ivShare = fShare.findViewById(R.id.ivShare);
        fShare.setOnTouchListener(new PressFeedbackListener(ivShare));

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce: a non-null tag marks a tap within the last 500 ms, so a second tap
                // inside that window is ignored.
                if (tvNext.getTag() != null) {
                    return;
                }
                tvNext.setTag("");
                tvNext.postDelayed(() -> tvNext.setTag(null), 500);

                // With the hint switch on, the first tap moves the hint into the root layout,
                // keeping its window position as margins, and slides it 500 px up over one second.
                // Exit follows only when the slide ends. A tap after the hint has gone, or while
                // it is still sliding, exits at once.
                if(ABTestManager.getInstance().isSwitchOn("finishPageExtraHints", "off")) {
                    // 文案优化提示
                    if (hintsTipDismissed || hintsTipView.getAnimation() != null) {
                        exitWithResult();
                        return;
                    } else if (hintsTipView.getParent() instanceof ViewGroup) {
                        int[] location = new int[2];
                        hintsTipView.getLocationInWindow(location);
                        ((ViewGroup) hintsTipView.getParent()).removeView(hintsTipView);
                        rootLayout.addView(hintsTipView);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hintsTipView.getLayoutParams();
                        lp.setMargins(location[0], location[1], 0, 0);
                        hintsTipView.setLayoutParams(lp);
                    }

                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -500);
                    translateAnimation.setDuration(1000);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            hintsTipView.setVisibility(View.GONE);
                            hintsTipDismissed = true;
                            exitWithResult();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    hintsTipView.startAnimation(translateAnimation);
                } else {
                    exitWithResult();
                }
            }
        });

        Animation tAlpha = new AlphaAnimation(0, 1);
        tAlpha.setDuration(640);
        bottomView.setVisibility(View.VISIBLE);
        bottomView.startAnimation(tAlpha);

        // The label reads Continue when guides are disabled and Next otherwise.
        if (GuideManager.getInstance().isDisabled()) {
            tvNext.setText(R.string.pbn_common_btn_continue);
        } else {
            tvNext.setText(R.string.pbn_common_btn_next);
        }
    }

    //文案优化管理
    private View hintsTipView;
    /**
     * Set when the hint's slide-out ends, so later taps skip the animation.
     */
    private boolean hintsTipDismissed;

    private void onNextButtonClick(View view) {
        onNextAction();
    }

    private void onExtraButtonClick(View view) {
        openFeedback();
    }

    private void onDownloadClick(View view) {
        saveToGallery();
    }

    private void onShareClick(View view) {
        shareImage();
    }

    /**
     * Hands any bitmap refs from the intent to the init task for reuse, then releases the
     * activity's own hold on them and nulls the fields. The task runs on the thread pool and
     * reports back through getColorView and onDrawReady.
     */
    private void startDataTask() {
        if (!isAlive()) return;
        dataTask = new ColorDrawInitTask(this, pictureId, colorType, sizeType);

        if (originBitmapRef != null || coloredBitmapRef != null || idleBitmapRef != null) {
            dataTask.setReuseBitmap(originBitmapRef, coloredBitmapRef, idleBitmapRef);
            releaseBitmapRefs();
        }
        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void verifyActive() {
        if (!isAlive()) return;
    }

    /**
     * Creates the replay button lazily, and again if it was detached, as the last child of the
     * fill container so it draws above the picture. For size type 1 it uses RelativeLayout params
     * aligned to the fill view's bottom; otherwise it uses FrameLayout params at bottom-start. In
     * both cases the button is 40 by 40 with 20 margins from dimension resources, and a hidden
     * button is also disabled.
     */
    private void setReplayVisible(boolean visible) {
        if (replayButton == null || replayButton.getParent() == null) {
            ViewGroup.MarginLayoutParams ll;
            Resources ctx = getResources();
            int dp40 = ctx.getDimensionPixelSize(R.dimen.s40);
            int dp20 = ctx.getDimensionPixelSize(R.dimen.s20);
            if (sizeType == 1) {
                ll = new RelativeLayout.LayoutParams(dp40, dp40);
                ((RelativeLayout.LayoutParams) ll).setMargins(dp20, dp20, dp20, dp20);
                ((RelativeLayout.LayoutParams) ll).addRule(RelativeLayout.ALIGN_BOTTOM,
                    R.id.fillColorImageView);
            } else {
                ll = new FrameLayout.LayoutParams(dp40, dp40);
                ((FrameLayout.LayoutParams) ll).setMargins(dp20, dp20, dp20, dp20);
                ((FrameLayout.LayoutParams) ll).gravity = Gravity.START | Gravity.BOTTOM;
            }
            replayButton = new ImageView(this);
            fivContainer.addView(replayButton, fivContainer.getChildCount(), ll);

            replayButton.setImageResource(R.drawable.ic_replay);
            replayButton.setScaleType(ImageView.ScaleType.FIT_XY);

            replayButton.setOnClickListener(this::onReplayClick);
            replayButton.setOnTouchListener(new PressFeedbackListener(replayButton));
        }
        if (visible) {
            replayButton.setVisibility(View.VISIBLE);
            replayButton.setEnabled(true);
        } else {
            replayButton.setVisibility(View.GONE);
            replayButton.setEnabled(false);
        }
    }

    private void onReplayClick(View v) {
        onReplayAction();
    }

    private void showCnWallpaperButton() {
        if (sizeType != 2 || !"gp".equals("cn")) {
            return;
        }

        if (cnWallpaperView == null || cnWallpaperView.getParent() == null) {
            cnWallpaperView = getLayoutInflater().inflate(R.layout.view_cn_wallpaper, fivContainer, false);
            Resources ctx = getResources();
            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.s89), (int) getResources().getDimension(R.dimen.s32));
            ll.setMargins(0, 0, 0, ctx.getDimensionPixelSize(R.dimen.s24));
            ll.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            replayButton = new ImageView(this);
            cnWallpaperView.setOnClickListener(this::listenUiVisibility);
            fivContainer.addView(cnWallpaperView, fivContainer.getChildCount(), ll);
        }
    }

    private void listenUiVisibility(View view) {
        openFeedback();
    }

    /**
     * The dialog and its listener are built once and reused. Choosing the quote variant renders a
     * bitmap with the quote through startShareTask and then saves or shares it, while the plain
     * variant goes through the ImageSaver. Each choice records option A for share or B for
     * download, with whether the quote was used, and then dismisses the dialog.
     */
    private QuotesBottomDialog getShareDialog() {
        if (shareDialog == null) {
            shareDialog = new QuotesBottomDialog(this);
            shareDialog.setListener(new QuotesBottomDialog.QuotesListener() {
                @Override
                public void onDownloadChoice(boolean withQuote) {
                    if (withQuote) {
                        startShareTask((this::downloadBitmap));
                        PicStatusUpdater.markOptionB(pictureId, true);
                    } else {
                        finishPanel.saveImage(rootLayout, pictureId);
                        PicStatusUpdater.markOptionB(pictureId, false);
                    }
                    shareDialog.dismiss();
                }

                private void downloadBitmap(Bitmap bitmap) {
                    ImageSaver.saveBitmap(FinishColoringActivity.this, rootLayout, bitmap, pictureId);
                }

                @Override
                public void onShareChoice(boolean withQuote) {
                    if (withQuote) {
                        startShareTask((this::shareBitmap));
                        PicStatusUpdater.markOptionA(pictureId, true);
                    } else {
                        finishPanel.shareImage(rootLayout, pictureId);
                        PicStatusUpdater.markOptionA(pictureId, false);
                    }
                    shareDialog.dismiss();
                }

                private void shareBitmap(Bitmap bitmap) {
                    // The share name is q followed by the current time in whole seconds.
                    ImageSaver.shareBitmap(FinishColoringActivity.this, rootLayout, bitmap, pictureId, "q" + System.currentTimeMillis() / 1000);
                }
            });
        }
        return shareDialog;
    }

    /**
     * Only one render task runs at a time, so a tap while one is running only shows a loading
     * toast. An empty quote ends with a share-failed toast. The quote, wrapped in double quotes,
     * becomes the file name; for example, Be kind becomes "Be kind". The rendered bitmap goes to
     * onBitmap, or a failure toast is shown if it is null.
     */
    private void startShareTask(Consumer<Bitmap> onBitmap) {
        //无论是下载还是分享，都会回调Consumer，都需要转码完成，使用带Consumer参数的任务类
        if (shareTask != null && shareTask.getStatus() == AsyncTask.Status.RUNNING) {
            ToastUtils.showToast(R.string.pbn_placement_loading);//"正在加载"
            return;
        }
        BitmapLoadTask.LoadParams params = new BitmapLoadTask.LoadParams();
        params.path = pictureId;
        params.fileName = quotes;
        //保护逻辑
        if (TextUtils.isEmpty(quotes)) {
            ToastUtils.showToast(R.string.pbn_toast_share_failed);//分享失败
            return;
        }
        params.fileName = "\"" + quotes + "\"";
        shareTask = new BitmapLoadTask(params, (bmp) -> deliverShareBitmap(onBitmap, bmp));
        shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void deliverShareBitmap(Consumer<Bitmap> onBitmap, Bitmap bmp) {
        if (bmp == null) {
            ToastUtils.showToast(R.string.pbn_toast_share_failed);
            return;
        }
        onBitmap.accept(bmp);
    }


    /**
     * Quotes mode needs a non-empty quote, the quotes A/B switch on and size type 1, so wallpapers
     * never use it.
     */
    private boolean isQuotesMode() {
        return !TextUtils.isEmpty(quotes)
            && ABTestManager.getInstance().isSwitchOn("quotes", "off")
            && sizeType == 1;
    }

    /**
     * In quotes mode the dialog opens as type 2 for download. Otherwise the plain image is saved
     * and recorded as option B without the quote. Analytics and the marketing trigger fire in both
     * cases.
     */
    private void saveToGallery() {
        if (isQuotesMode()) {
            QuotesBottomDialog dialog = getShareDialog();
            dialog.showForType(2);
        } else {
            finishPanel.saveImage(rootLayout, pictureId);
            PicStatusUpdater.markOptionB(pictureId, false);
        }
        PbnAnalyze.FinishColoringScreen.clickDownload();
        MarketingAnalyze.DownloadMarketing.checkTrigger();
    }

    /**
     * Same as saveToGallery, but for sharing: the dialog opens as type 1, and the plain path
     * records option A.
     */
    private void shareImage() {
        if (isQuotesMode()) {
            QuotesBottomDialog dialog = getShareDialog();
            dialog.showForType(1);
        } else {
            finishPanel.shareImage(rootLayout, pictureId);
            PicStatusUpdater.markOptionA(pictureId, false);
        }
        PbnAnalyze.FinishColoringScreen.clickShare();
        MarketingAnalyze.ShareMarketing.checkTrigger();
    }

    /**
     * The feedback manager is created on first use and hidden in onDestroy.
     */
    private void openFeedback() {
        if (feedbackHelper == null) {
            feedbackHelper = new FeedbackManager(this);
        }
        feedbackHelper.show(pictureId, null, FeedbackManager.FEEDBACK_CHANNEL);
        PbnAnalyze.FinishColoringScreen.clickWallpaper();
    }

    /**
     * Submits the picture to the bottom panel unless it is busy. Colour type 1 submits without a
     * bitmap, while type 2 needs the thumbnail from onDrawReady and, before the colour regions
     * load, parks the submit in pendingAction. The replay is rebuilt only when data is ready and
     * the submit reported finished. The show event is logged here when it was not already logged
     * on show, and the flag is reset.
     */
    private void onNextAction() {
        PbnAnalyze.FinishColoringScreen.logTiktokShare();
        if (!extraTipShown) {
            PbnAnalyze.FinishColoringScreen.logShowTiktokShare();
        }
        extraTipShown = false;
        if (bottomPanel != null && !bottomPanel.isBusy()) {

            boolean finished = false;
            if (colorType == 1) {
                finished = bottomPanel.submit(pictureId, colorType, sizeType, null);
            } else if (colorType == 2) {
                if (dataReady) {
                    finished = bottomPanel.submit(pictureId, colorType, sizeType, pendingBitmap);
                } else {
                    pendingAction = () -> bottomPanel.submit(pictureId, colorType, sizeType, pendingBitmap);
                }
            }

            if (isAlive() && dataReady && finished) {
                setupReplayController(FinishColoringActivity.this :: onReplayReady);
            }
        }
    }

    /**
     * Broadcasts the change, runs the rate-us check and releases the panel before leaving. On the
     * first guide the result code is 12 and a follow prompt may appear; when it is modal, adShown
     * suppresses the exit ad and leaving waits for its completion callback. Otherwise the next
     * guide is shown and the screen leaves at once.
     */
    private void exitWithResult() {
        PbnAnalyze.FinishColoringScreen.clickContinue();
        ImgChangeBroadcaster.sendImgChange(this, pictureId, 2, quotes);
        RateUsManager.checkEligibility(pictureId);
        if (bottomPanel != null) {
            bottomPanel.release();
        }

        if (GuideManager.getInstance().isFirstGuide()) {
            if (interstitialHelper == null) {
                interstitialHelper = new FollowTrigger();
            }
            setResult(12);
            boolean modal = interstitialHelper.tryPrompt(FinishColoringActivity.this, pictureId);
            if( modal){
                adShown = true;
                interstitialHelper.setOnComplete(FinishColoringActivity.this :: exitToMain);
            } else {
                exitToMain();
            }
        } else {
            GuideManager.getInstance().showNextGuide(this);
            exitToMain();
        }
    }

    /**
     * Opens the main screen on the library category when one was passed in. Otherwise it leaves
     * through onBackPressed, which may still show the exit ad.
     */
    private void exitToMain() {
        if( !TextUtils.isEmpty(backLibrary)){
            MainActivity.startWithLibraryCategory(this, backLibrary, -1);
        } else {
            onBackPressed();
        }
    }

    private void onReplayAction() {
        PbnAnalyze.FinishColoringScreen.clickAnimate();
        setupReplayController(FinishColoringActivity.this :: onReplayReady);
    }

    /**
     * backPressed is included so the chain stops as soon as the user starts leaving, even before
     * the activity is marked finishing.
     */
    @Override
    public boolean isAlive() {
        return !backPressed && !FinishColoringActivity.this.isFinishing() && !FinishColoringActivity.this.isDestroyed();//这里判断Activity存活
    }

    @Override
    public FillColorImageView getColorView() {
        return fillColorImageView;
    }

    /**
     * Called by the init task when the colour data is ready. The fill view's image-ready event
     * continues the flow in onFillTouched.
     */
    @Override
    public void onDrawReady(ColorSource colorMap, Bitmap thumbBitmap) {
        if (!isAlive()) {
            return;
        }
        fillColorImageView.setVisibility(View.VISIBLE);
        fillColorImageView.setOnImageEventListener(new GestureImageView.GestureListener() {
            @Override
            public void onImageReady() {
                onFillTouched();
            }
        });

        fillColorImageView.setColorSource(colorMap);
        this.pendingBitmap = thumbBitmap;
    }

    /**
     * Hides the static thumbnail now that the fill view shows the picture, starts the particles
     * and delays loading the colour regions.
     */
    private void onFillTouched() {
        if (!isAlive()) {
            return;
        }

        //清除thumb
        thumbImageView.setImageDrawable(null);
        thumbImageView.setVisibility(View.GONE);

        //应该给1S的时间用于执行初次绘制
        handler3.postDelayed(FinishColoringActivity.this :: loadColorRegionsIfAlive, 1000);
        showParticles();
    }

    private void loadColorRegionsIfAlive() {
        if( isAlive())
            startColorLoader();
    }

    /**
     * The loader runs on a new plain thread and is given handler3 and the callback; onDestroy
     * cancels it.
     */
    private void startColorLoader() {
        colorDataLoader = new ImageLoadTask(pictureId, handler3, FinishColoringActivity.this :: onColorRegionsLoaded);
        Thread t = new Thread(colorDataLoader);
        t.start();
    }

    /**
     * Stores the regions, marks the data ready and starts the first replay. A submit parked by
     * onNextAction runs after that, once.
     */
    private void onColorRegionsLoaded(List<ColorTask> colors) throws Exception {
        if (!isAlive()) return;
        this.colorRegions = colors;
        dataReady = true;
        setupReplayController(FinishColoringActivity.this :: onReplayReady);

        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Cancels any running replay first, so only one controller exists at a time. The first machine
     * listener calls onFillFinished, which pauses the fill, clears the colour layer and starts the replay. When the
     * scheduler completes, replayAfterFill installs a second listener whose callback posts
     * onComplete.
     */
    private void setupReplayController(Runnable onComplete) {
        if (replayController != null) replayController.cancel();

        // onReplayStart sets replaying and hides the replay button and the Lottie view before the
        // new scheduler exists.
        onReplayStart();
        fillColorImageView.resumeFill();

        replayController = new ReplayScheduler(
                colorRegions, fillColorImageView,
                () -> replayAfterFill(onComplete));

        TaskListener listener = new TaskListener();
        listener.callback = FinishColoringActivity.this :: onFillFinished;
        // This first listener lets the fill finish its current work; its callback then starts the
        // replay.
        fillColorImageView.setMachineListener(listener);
    }

    /**
     * Runs when the scheduler completes. The new listener posts onComplete once the fill machine
     * reports done, and it is not installed once the screen is leaving.
     */
    private void replayAfterFill(Runnable onComplete) {
        TaskListener listener = new TaskListener();
        listener.callback = (() -> postToHandler(onComplete));
        if (isAlive()) {
            fillColorImageView.setMachineListener(listener);
        }
    }
    private void postToHandler(Runnable r) {
        if( isAlive())
            handler3.post(r);
    }

    private void onFillFinished() {
        if (isAlive()) {
            fillColorImageView.pauseFill();
            fillColorImageView.getMachine().setEditBitmap(fillColorImageView.getEditedBitmap(), true, -1);
            // Posted, not called directly, so the scheduler starts after this listener callback
            // has returned.
            handler3.post(FinishColoringActivity.this :: startReplay);
        }
    }
    private void startReplay(){
        replayController.start();
    }

    /**
     * The replay is done: the replay button is shown and, if a Lottie was loaded, the Lottie view
     * is shown and its loop started.
     */
    private void onReplayReady() {
        if (!isAlive()) {
            return;
        }
        replaying = false;
        setReplayVisible(true);

        if (lottieLoaded) {
            lottieView.setVisibility(View.VISIBLE);
            lottieView.playAnimation();
        }

    }

    private void onReplayStart() {
        if (!isAlive()) {
            return;
        }
        replaying = true;
        setReplayVisible(false);
        showCnWallpaperButton();

        if (lottieLoaded) {
            lottieView.pauseAnimation();
            lottieView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only with the dayrank switch on. Counting happens on the io scheduler and the text is
     * set on the main thread; errors go to ignoreError.
     */
    private void checkDayRank() {
        if (!ABTestManager.getInstance().isSwitchOn("dayrank", "off")) {
            return;
        }
        Observable.create(FinishColoringActivity::countTodayFinished)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDayRank, FinishColoringActivity::ignoreError);
    }

    /**
     * Counts finished works between the start of today and the start of the day 24 hours later, so
     * the window covers today.
     */
    private static void countTodayFinished(ObservableEmitter<Integer> emitter) throws Exception {
        long now = System.currentTimeMillis();
        long dayStart = DateUtil.startOfDay(now);
        long nextDayStart = DateUtil.startOfDay(now + 86400000L);
        emitter.onNext(ColorImageRepo.getInstance().getDatabase().myWorkDao().countFinishedBetween(dayStart, nextDayStart));
    }

    /**
     * Fills the today_record string with the count and a percentage, then highlights its digits.
     */
    private void showDayRank(Integer count) throws Exception {
        TextHighlighter.highlightDigits((TextView) findViewById(R.id.curDayRecord),
                getString(R.string.today_record, "" + count, formatRankPercent(count.intValue())),
                -13850037);
    }

    // 根据今日完成数换算出展示用的百分比
    private String formatRankPercent(int count) {
        // For example, with count 5: 5/25 + 0.01 = 0.21, times 100 is 21, plus 0 or 1 and a
        // fraction below 1, giving 21.00% to just under 23%. Any count of 25 or more yields at
        // least 101 and is shown as 100%. The random part means each call can show a different
        // value.
        Random random = new Random();
        float percent = (count / 25.0f + 0.01f) * 100.0f + random.nextInt(2) + random.nextFloat();
        if (percent >= 100.0f) {
            return "100%";
        }
        return String.format(Locale.US, "%.2f%%", percent);
    }

    /**
     * Errors from the count query end here, and the rank line is left unchanged.
     */
    private static void ignoreError(Throwable error) throws Exception {}

    @Override
    public void onDrawFailed() {}

}
