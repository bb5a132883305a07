/*
 * Runs the coloring screen for one picture. It reads the picture id from the launch intent and
 * waits for the download listener to deliver the image info. It then runs ColorDrawInitTask and
 * passes the result to a ColorViewMediator that drives the fill view. Fill, selection and scale
 * events come back through the mediator callbacks, which update progress and analytics; when every
 * block is done they save the work, play the replay and open FinishColoringActivity. Saves run as
 * tasks posted to the fill view, and a numeric save mode decides what follows each save. The
 * progressTime field links these paths: a fill change stamps it, and -1 means the latest change is
 * already saved.
 */
package com.minovex.business.color.draw;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.account.sync.BonusSyncManager;
import com.minovex.account.listener.ColorUserManager;
import com.minovex.analyze.ClickRecorder;
import com.minovex.analyze.DeeplinkAnalyzer;
import com.minovex.analyze.JigFinishedReporter;
import com.minovex.analyze.MarketingAnalyze;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.PicHintRecorder;
import com.minovex.analyze.PicLoadAnalyzer;
import com.minovex.analyze.PicStatusUpdater;
import com.minovex.analyze.PicTimer;
import com.minovex.analyze.ShowRateAnalyze;
import com.minovex.data.model.ImageInfo;
import com.minovex.data.model.ImageFilter;
import com.minovex.business.ads.InterstitialAd;
import com.minovex.business.ads.RewardedAd;
import com.minovex.business.animation.TransitionAnimator;
import com.minovex.business.color.ColoringBitmapCache;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.business.color.draw.ImageResource.DownloadProgressManager;
import com.minovex.business.color.draw.ImageResource.ImageResourceListener;
import com.minovex.business.color.draw.ImageResource.ImageResourcePreloader;
import com.minovex.business.color.draw.ImageResource.download.DownloadInfo;
import com.minovex.business.color.draw.guide.GuideManager;
import com.minovex.business.color.draw.interstitial.ColoringAdHelper;
import com.minovex.business.color.draw.interstitial.EnterColoringAd;
import com.minovex.business.color.draw.interstitial.ExitColoringAd;
import com.minovex.business.color.draw.lottie.LottieProvider;
import com.minovex.business.color.draw.replay.BillingListener;
import com.minovex.business.color.draw.replay.ColorViewMediator;
import com.minovex.business.color.draw.replay.EnterAnimator;
import com.minovex.business.color.draw.replay.FirstTouchListener;
import com.minovex.business.color.draw.replay.ReplayController;
import com.minovex.business.color.widget.ColorItem;
import com.minovex.business.feedback.FeedbackManager;
import com.minovex.business.main.MainTabFragment;
import com.minovex.business.pay.PbnBilling;
import com.minovex.business.pay.TipCounter;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.loader.pdf.PdfRegionClient;
import com.minovex.color.fill.data.core.source.ColorSource;
import com.minovex.color.fill.data.core.task.ColorTask;
import com.minovex.color.fill.data.core.task.TaskListener;
import com.minovex.color.fill.view.FillCircleDrawable;
import com.minovex.color.fill.view.gestures.decoder.RegionDecoder;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.base.StringCache;
import com.minovex.common.util.Result;
import com.minovex.crash.CrashReporter;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.ActionEntity;
import com.minovex.data.db.entities.AnalyzeRecord;
import com.minovex.data.observer.ImgChangeBroadcaster;
import com.minovex.data.pack.PackRepository;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.data.repository.ConfigIds;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.data.userachieve.bean.AchieveEventBean;
import com.minovex.library.base.BitmapRef;
import com.minovex.library.base.MemoryUtil;
import com.minovex.library.base.PrefUtils;
import com.minovex.library.base.ToastUtils;
import com.minovex.performance.StartupTimer;
import com.minovex.preload.task.PreloadManager;
import com.minovex.purchase.model.BillingUpdatesListener2;
import com.minovex.ui.dialog.ExitConfirmDialog;
import com.minovex.ui.tip.TipDialogHelper;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the callback target for both the tips controller and the view mediator, so most drawing
 * events arrive through the overridden callback methods below rather than through view listeners
 * set here.
 */
@SuppressWarnings("WeakerAccess")
public class ColorDrawActivity
    extends BaseActivity
    implements ColorDrawTipsController.TipsCallback, ColorViewMediator.MediatorCallback {
    private ReplayController replayController;
    ColorDrawViews binding;
    private SavePdfToPngTask pdfToPngTask;
    private ColorViewMediator fillController;
    /**
     * When the billing manager reports an update, this hides the banner and disables both exit and
     * enter ads; it is registered in onCreate and removed in onDestroy.
     */
    private BillingUpdatesListener2 billingListener = new BillingListener(() -> releaseAdWork());
    private ColorDrawInitTask fillTask;
    private String imageId;
    /**
     * Holds the entity type from the classify lookup, 0 until that lookup delivers; type 6 selects
     * the jigsaw report on completion, and 1 and 2 select achievement sources.
     */
    private int finishType = 0;
    private ImageInfo drawInfo;
    private String cateName;
    private ImageResourceListener imageLoadListener;
    private Handler handler2;
    private HintController hintController;
    /**
     * Becomes true in onInitReady; saves, tips, the exit dialog and scale handling all do nothing
     * before that point.
     */
    private boolean canDraw;// ready to draw
    /**
     * Percentage from 0 to 100 computed by updateProgress and handed to every save.
     */
    private float fillPercent;
    /**
     * True once a foreground PNG exists for the picture; in PDF mode, back handling and
     * startSaveTask refuse to save until it is set.
     */
    private boolean pdfReady;
    /**
     * Set on both load success and load failure, so false at back press means the download never
     * reported back.
     */
    private boolean imageReady;
    /**
     * Guards against handling back twice; it also suppresses image-load recording and stops the
     * replay from opening the finish page.
     */
    private boolean backPressed = false;
    private PicTimer statsTracker;
    private ClickRecorder analyzeCounter;
    private ColorDrawTipsController toolbarController;
    /**
     * Two-element selected point captured before a save clears the selection, and restored by
     * onStart through selectBlock, then cleared.
     */
    private int[] savedState;
    /**
     * Set by onSaveInstanceState after its synchronous save so the onStop that follows does not
     * start a second save; onStop resets it.
     */
    private boolean skipSave;
    private BannerAdController adManager;
    private ExitColoringAd rewardAdHelper;
    private boolean downloading;
    private Disposable progressDisposable;
    // for fake progress
    private int fakeProgress;
    /**
     * Until the fake phase completes or errors, real download progress is ignored so the two
     * sources do not fight over the bar.
     */
    private boolean loadingDone;
    private boolean replayStarted;
    /**
     * Show source captured when the image load is recorded; used for deeplink logging on
     * completion and for the finish-page source log.
     */
    private ShowRateAnalyze.ShowFrom pendingRecord;
    /**
     * Timestamp of the last fill change, or -1 when the latest change has already been saved;
     * saves for back and stop are skipped at -1.
     */
    private long progressTime = 0;
    private SaveArchiveTask saveTask;
    private PicLoadAnalyzer analytics;
    private boolean imageLoaded;
    private FeedbackManager shareHelper;
    private TipDialogHelper dialogHelper;
    /**
     * Shared by both tip methods, so any tip suppresses either kind for the next 2000 ms.
     */
    private long lastTipTime;
    /**
     * Set when all blocks are done so that onStop does not overwrite the finished work with a mode
     * 3 save.
     */
    private boolean completed;
    /**
     * -1 until a step is counted, then 1 for no finished steps, 2 for some and 3 for all; reported
     * with the back click and reset before the finish page opens.
     */
    private int finishStatus = -1;
    /**
     * Set once the finish page has been launched; lifecycle callbacks then skip their normal work
     * and onStop finishes the activity.
     */
    private boolean finishing = false;
    private String transitionName;
    /**
     * Any start of the enter transition cancels the 2000 ms fallback in showFillViewAfterTimeout.
     */
    private boolean transitionStarted;
    /**
     * Shared thumbnail taken from ColoringBitmapCache; released on an interrupted end of the
     * transition, or in onDestroy only if the transition had ended.
     */
    private BitmapRef enterTransBitmap;
    /**
     * True once the enter transition finished, was cancelled or timed out, or immediately when
     * there was no thumbnail transition; showFillViewDelayed waits on it.
     */
    private boolean enterTransitionEnded;
    private ExitConfirmDialog exitDialog;

    public ColorDrawActivity() {
    }

    /**
     * Puts only the id and category extras that readIntentExtras reads; no transition name or
     * bitmap key is passed, so this entry shows no shared-element animation.
     */
    public static void startForResult(
        Activity activity, String id, String cate, int requestCode, boolean isQuotes) {
        Logger.log("[memory] " + activity + "startForResultA: " + MemoryUtil.getMemoryInfo());
        Intent intent = new Intent(activity, ColorDrawActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("cate_name", cate);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as startForResult, but no result is delivered back to the caller.
     */
    public static void start(Activity activity, String id, String cate) {
        Logger.log("[memory] " + activity + "startForResult: " + MemoryUtil.getMemoryInfo());
        Intent starter = new Intent(activity, ColorDrawActivity.class);
        starter.putExtra("id", id);
        starter.putExtra("cate_name", cate);
        activity.startActivity(starter);
    }

    /**
     * Reads the per-picture StringCache flag that onCreate sets and onDestroy removes, so it is
     * true while a coloring screen exists for the picture.
     */
    @SuppressWarnings("unused")
    public static boolean isFlagSet(String pictureId) {
        return "1".equals(StringCache.get("ColorDraw" + pictureId));
    }

    /**
     * Setting stores "1" under a key built from the picture id; clearing removes the key instead
     * of storing another value.
     */
    private static void setFlag(String pictureId, boolean open) {
        if (!open) {
            StringCache.remove("ColorDraw" + pictureId);
        } else {
            StringCache.put("ColorDraw" + pictureId, "1");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_draw);
        binding = ColorDrawViews.create(this);
        // Without an id the activity finishes before any listener, ad helper or billing hook is
        // created, so onDestroy must cope with those being null.
        boolean readIntent = readIntentExtras();
        if (!readIntent) {
            finish();
            return;
        }
        setFlag(imageId, true);
        PrefUtils.putString("last_img_draw_change_id", imageId);
        CrashReporter.addEvent("ColorDrawActivity onCreate for imageId : " + imageId);
        CrashReporter.addLibraryEvent();
        binding.exitButton.setVisibility(View.INVISIBLE);

        // Every fill change goes through onFillProgressChanged, which stamps progressTime and
        // updates finishStatus.
        binding.fillColorImageView.setColorDrawChangeNotify(this::onFillProgressChanged);
        // Touch stays off until onStart runs after canDraw is true, so no fill can happen before
        // the board is set up.
        binding.fillColorImageView.setEnableTouch(false);
        binding.loadingContainer.setVisibility(View.INVISIBLE);
        binding.colorPanel.setVisibility(View.INVISIBLE);

        handler2 = new Handler();
        fillController = new ColorViewMediator(
            binding.rootLayout, binding.fillColorImageView, binding.colorSelectionView, handler2);
        fillController.setCallback(this);
        analytics = PicLoadAnalyzer.getInstance();
        // When no thumbnail transition was set up, the transition counts as ended at once, so
        // showing the fill view waits only for the image load.
        if (!showEnterTransitionThumb()) {
            enterTransitionEnded = true;
        }

        PbnBilling payBilling = App.getInstance().getPayManager();
        if (payBilling != null) {
            payBilling.addListener(this.billingListener);
        }
        rewardAdHelper = new ExitColoringAd(this);

        // VIP users get neither the exit ad nor the enter ad for this session.
        if (PbnBilling.isVip()) {
            Logger.info("ColorDrawActivity", "is vip, disable ads");
            rewardAdHelper.disable();
            EnterColoringAd.setEnabled(false);
        }

        if (VERSION.SDK_INT >= VERSION_CODES.N && isInMultiWindowMode()) {
            adjustForMultiWindow();
        }

        hintController =
            new HintController(
                this,
                binding.rootLayout,
                binding.fillColorImageView,
                binding.colorPanel,
                binding.tipsView);
        // The hint controller starts before the image listener registers, because the tips
        // controller later attaches to it as its tips-count listener.
        hintController.start();
        // Registering the listener starts the load flow that ends in onLoadReady or onLoadFailed.
        registerImageListener();
    }

    /**
     * Passes true so the step being reported is added to the finished count before finishStatus is
     * derived.
     */
    private void onFillProgressChanged() {
        Logger.log("[dxy] fillColorImageView onColorDrawProgressChanged");
        progressTime = System.currentTimeMillis();
        updateStepState(true);
    }

    /**
     * Derives fillPercent from the view's step counts and shows it on one of two bars. A partial
     * fill is capped at 99 for display, so 100% appears only when every step is done. Example:
     * total 200, finished 199 gives 99.5, shown as 99%; on a bar with max 1000 the progress is
     * 995. With no steps both values stay 0.
     */
    private void updateProgress(boolean isNumberMode) {
        if (drawInfo == null) {
            return;
        }
        int total = binding.fillColorImageView.getTotalStepCnt();
        int finish = binding.fillColorImageView.getFinishStepCnt();
        fillPercent = 0;
        int percentInt = 0;
        if (total > 0) {
            if (total == finish) {
                fillPercent = 100;
                percentInt = 100;
            } else {
                fillPercent = finish * 100f / total;
                percentInt = Math.min((int) fillPercent, 99);
            }
        }
        if (isNumberMode) {
            int progress = (int) (fillPercent * 0.01f * binding.percentGrid.getMax());
            binding.percentGrid.setProgress(progress);
        } else {
            int progress = (int) (fillPercent * 0.01f * binding.percentProgress.getMax());
            binding.percentProgress.setProgress(progress);
            String text = String.valueOf(percentInt) + "%";
            binding.percentText.setText(text);
        }
    }

    /**
     * Maps finished steps to finishStatus. Example: total 10, finish 9 with incrementStep true
     * becomes 10 and gives status 3. If the count ever exceeds the total, no branch matches and
     * the previous status is kept.
     */
    private void updateStepState(boolean incrementStep) {
        if (drawInfo == null) {
            return;
        }
        int total = binding.fillColorImageView.getTotalStepCnt();
        int finish = binding.fillColorImageView.getFinishStepCnt();
        if (incrementStep) {
            finish++;
        }

        if (finish == 0) {
            finishStatus = 1;
        } else if (finish < total) {
            finishStatus = 2;
        } else if (finish == total) {
            finishStatus = 3;
        }
    }

    /**
     * The parent check makes repeated calls harmless once the container has been detached.
     */
    private void removeLoadingView() {
        final View loadingContainer = binding.loadingContainer;
        if (loadingContainer.getParent() != null) {
            ((ViewGroup) loadingContainer.getParent()).removeView(loadingContainer);
        }
    }

    /**
     * Shows the exit button and registers one listener with the shared DownloadProgressManager;
     * onDestroy and back handling remove it again.
     */
    private void registerImageListener() {
        binding.exitButton.setVisibility(View.VISIBLE);
        binding.exitButton.setOnClickListener(this::onBackClicked);
        imageLoadListener =
            new ImageResourceListener() {
                @Override
                public void onLoadReady(DownloadInfo downloadInfo) {
                    // Callbacks can arrive after the user left, so they are dropped once the
                    // activity is gone.
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }

                    // A picture served from cache is not reported as a download.
                    if (!downloadInfo.getCached()) {
                        analytics.onPicDownloaded(true);
                    }

                    drawInfo = downloadInfo.getResource();
                    imageReady = true;
                    downloading = false;

                    // On the Lollipop-to-Pie range, when a shared-element name is present, the
                    // loading view is removed as soon as data arrives instead of waiting for
                    // onReadyChanged.
                    if (MainTabFragment.isLollipopToPie() && !TextUtils.isEmpty(transitionName)) {
                        removeLoadingView();
                    }

                    // The timer and click recorder must exist before the loader starts, because
                    // onFillFirstArea and completion handling use them.
                    statsTracker = new PicTimer(ColorDrawActivity.this, drawInfo.getId());
                    analyzeCounter = new ClickRecorder(drawInfo.getId());
                    fillController.initLoader(ColorDrawActivity.this);
                    StartupTimer.markStart();
                    setupFillViews();
                }

                @Override
                public void onLoadFailed(Throwable e) {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }

                    // Marking the image ready here keeps back handling from treating a failed load
                    // as an ongoing download; result 16 is the same code onReadyChanged sets on
                    // failure.
                    imageReady = true;
                    downloading = false;
                    setResult(16);
                    analytics.onPicDownloaded(false);
                    analytics.flushPicLoad();
                    pendingRecord = ShowRateAnalyze.currentShowFrom();
                    ShowRateAnalyze.recordImageLoad(false);
                    finish();
                    if (e != null) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadStart() {
                    downloading = true;
                    startFakeProgress();
                    binding.loadingContainer.setVisibility(View.VISIBLE);
                    binding.loadingProgressBar.setMax(100);
                }

                @Override
                public void onProgress(int percent) {
                    // After the fake phase has left the bar at 80, real progress is drawn on top
                    // of it. Example: percent 15 shows 95.
                    if (!loadingDone) {
                        return;
                    }

                    binding.loadingProgressBar.setProgress(80 + percent);
                }
            };
        DownloadProgressManager.getInstance().setListener(imageLoadListener);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Runs 20 ticks 50 ms apart, each adding 0 to 3, so the fake phase reaches at most 60 before
     * onComplete jumps the bar to 80.
     */
    private void startFakeProgress() {
        Observable.interval(50, TimeUnit.MILLISECONDS)
            .take(20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can stop the ticks.
                        progressDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        Random random = new Random();
                        fakeProgress += random.nextInt(4);
                        binding.loadingProgressBar.setProgress(fakeProgress);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDone = true;
                    }

                    @Override
                    public void onComplete() {
                        loadingDone = true;
                        binding.loadingProgressBar.setProgress(80);
                    }
                });
    }

    private void unregisterImageListener() {
        if (imageLoadListener != null) {
            DownloadProgressManager.getInstance().removeListener(imageLoadListener);
        }
    }

    /**
     * Read by SaveArchiveTask on its worker thread, so onSaveResult can tell whether the user
     * filled again after the save finished.
     */
    private long getLastProgressTime() {
        return progressTime;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (VERSION.SDK_INT >= VERSION_CODES.N && isInMultiWindowMode()) {
            adjustForMultiWindow();
        }
    }

    @RequiresApi(api = VERSION_CODES.N)
    private void adjustForMultiWindow() {
    }

    /**
     * Called through the billing listener; besides hiding the banner it disables both exit and
     * enter ads for the rest of the session.
     */
    private void releaseAdWork() {
        if (adManager != null) {
            adManager.hideBanner();
        }
        if (rewardAdHelper != null) {
            rewardAdHelper.disable();
        }
        EnterColoringAd.setEnabled(false);
    }

    /**
     * Shows the cached entry thumbnail and, where supported, sets up the shared-element
     * transition. It returns true only when a transition was set up. When it returns false the
     * thumbnail may still be visible, but nothing will end a transition, so onCreate marks it
     * ended.
     */
    private boolean showEnterTransitionThumb() {
        Bitmap transBitmap = null;
        if (enterTransBitmap != null) {
            transBitmap = enterTransBitmap.getBitmap();
            CrashReporter.addEvent("[BitmapRef] showThumbWithEnterTrans transBitmap:" + transBitmap);
        }

        // The cached reference can hand back a recycled bitmap, which must not be drawn.
        if (transBitmap == null || transBitmap.isRecycled()) {
            return false;
        }

        ImageView im = binding.tempImage;

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) im.getLayoutParams();
        boolean showTrans = MainTabFragment.isLollipopToPie() && !TextUtils.isEmpty(transitionName);

        // Only non-square thumbnails change the ratio. Integer division maps 900x1600 to 100 and
        // 100, giving "9:16"; 800x600 gives 88 and 37, so the exact "800:600" is used.
        if (transBitmap.getWidth() != transBitmap.getHeight()) {
            if (transBitmap.getWidth() / 9 == transBitmap.getHeight() / 16) {
                lp.dimensionRatio = "9:16";
                im.setLayoutParams(lp);
            } else {
                lp.dimensionRatio = transBitmap.getWidth() + ":" + transBitmap.getHeight();
                im.setLayoutParams(lp);
            }
        }

        im.setScaleType(ImageView.ScaleType.FIT_CENTER);
        im.setImageBitmap(transBitmap);
        im.setVisibility(View.VISIBLE);

        if (!showTrans) {
            return false;
        }

        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            applyEnterTransition(transBitmap);
        }

        return true;
    }

    /**
     * Builds a 500 ms shared-element enter transition from bounds and image-transform changes,
     * leaving out the status and navigation bar backgrounds. Both the end and the cancel of the
     * transition reveal the fill view; a 2000 ms fallback covers a transition that never starts.
     */
    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    private void applyEnterTransition(Bitmap transBitmap) {
        ImageView im = binding.tempImage;
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) im.getLayoutParams();
        if (transBitmap.getWidth() != transBitmap.getHeight()) {
            if (transBitmap.getWidth() / 9 == transBitmap.getHeight() / 16) {
                lp.dimensionRatio = "9:16";
                im.setLayoutParams(lp);
            } else {
                lp.dimensionRatio = transBitmap.getWidth() + ":" + transBitmap.getHeight();
                im.setLayoutParams(lp);
            }
        }

        im.setScaleType(ImageView.ScaleType.FIT_CENTER);
        im.setImageBitmap(transBitmap);
        im.setVisibility(View.VISIBLE);

        ChangeBounds changeBoundsTransition = new ChangeBounds();
        ChangeImageTransform changeImageTransform = new ChangeImageTransform();
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition(changeBoundsTransition);
        transitionSet.addTransition(changeImageTransform);
        transitionSet.excludeTarget(android.R.id.statusBarBackground, true);
        transitionSet.excludeTarget(android.R.id.navigationBarBackground, true);
        transitionSet.setDuration(500);
        getWindow().setSharedElementEnterTransition(transitionSet);

        im.setTransitionName(transitionName);
        CrashReporter.addEvent("[trans] showThumbWithEnterTrans : imTemp setImageBitmap " + transBitmap);
        transitionSet.addListener(
            new Transition.TransitionListener() {

                @Override
                public void onTransitionStart(Transition transition) {
                    // Once the transition has started, the timeout fallback leaves it to the end
                    // or cancel callback.
                    transitionStarted = true;
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    CrashReporter.addEvent("[trans] enter : onTransitionEnd");
                    // The listener removes itself so a later reuse of the set cannot run this
                    // again.
                    transitionSet.removeListener(this);
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    enterTransitionEnded = true;
                    // Passing true makes onEnterTransitionEnded release the thumbnail after the
                    // fill view is shown.
                    showFillViewDelayed(true);
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    CrashReporter.addEvent("[trans] enter : onTransitionCancel");
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    enterTransitionEnded = true;
                    showFillViewDelayed(true);
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });

        handler2.postDelayed(this::showFillViewAfterTimeout, 2000);
    }

    /**
     * Passes false so the thumbnail is not released here; since enterTransitionEnded is now true,
     * onDestroy releases it instead.
     */
    private void showFillViewAfterTimeout() {
        if (transitionStarted || enterTransitionEnded) {
            return;
        }

        if (isFinishing() || isDestroyed()) {
            return;
        }

        enterTransitionEnded = true;
        CrashReporter.addEvent("postDelayed showFillColorView after timeout!");
        showFillViewDelayed(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs after the download delivers drawInfo. It starts the classify lookup and builds the tips
     * controller and banner controller. It then sets up the mediator's image listener and launches
     * ColorDrawInitTask on the shared AsyncTask thread pool. The board becomes usable only when
     * onInitReady runs.
     */
    private void setupFillViews() {
        startFinishPageLegacyCheck();

        dialogHelper = new TipDialogHelper(this);
        binding.colorPanel.setVisibility(View.INVISIBLE);
        binding.zoomBackButton.setVisibility(View.GONE);
        binding.zoomBackButton.setOnClickListener(this::onUndoClicked);
        binding.zoomBackButton.setOnTouchListener(new PressFeedbackListener(binding.zoomBackButton));

        toolbarController =
            new ColorDrawTipsController(
                this,
                binding.colorPanel,
                binding.tipsView,
                binding.exitButton,
                binding.rootLayout);
        toolbarController.setTipsCountListener(hintController);
        // The isNotBusy check is handed over as a gate, so tips are offered only while the
        // mediator reports no hint pending.
        toolbarController.bindTips(this, this::isNotBusy);

        adManager = new BannerAdController(this, binding.bannerContainer);

        fillController.setupImageListener(drawInfo, dialogHelper);
        fillTask = new ColorDrawInitTask(this, drawInfo);
        fillTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        binding.feedbackView.setVisibility(View.VISIBLE);
        binding.feedbackView.setOnClickListener(this::listenUiVisibility);
    }

    private void onUndoClicked(View v) {
        fillController.triggerFill();
    }

    /**
     * Inverts the mediator's hint check.
     */
    boolean isNotBusy() {
        return !fillController.checkHintAvailable();
    }

    /**
     * Opens the feedback channel for this picture, creating the manager once and reusing it
     * afterwards.
     */
    private void listenUiVisibility(View v) {
        if (shareHelper == null) {
            shareHelper = new FeedbackManager(this);
        }
        shareHelper.show(imageId, null, FeedbackManager.FEEDBACK_CHANNEL);
    }

    /**
     * The subscription is not kept or disposed. If no value arrives, finishType stays 0, which
     * means the pack repository is told about completion and the achievement source is empty.
     */
    @SuppressWarnings("CheckResult")
    private void startFinishPageLegacyCheck() {
        ColorImageRepo.getInstance()
            .observeClassify(imageId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                this::onClassifyLoaded);
    }

    /**
     * An empty result leaves finishType unchanged.
     */
    private void onClassifyLoaded(Result result) throws Exception {
        if (result != Result.NONE) {
            ActionEntity entity = (ActionEntity) result.value;
            finishType = entity.getType();
        }
    }

    /**
     * Converts the PDF region data to a foreground PNG once per picture. An existing file marks
     * the picture ready at once. Only a PdfRegionClient decoder starts a conversion, sized by the
     * picture's color and size types. Any other decoder leaves pdfReady untouched.
     */
    private void startPdfToPngIfNeeded(RegionDecoder regionDecoder, int[] seedPoint) {
        if (ColorCachePaths.resolveForegFile(imageId).exists()) {
            pdfReady = true;
            Logger.debug("ColorDrawActivity", "foreground png from pdf exists");
            return;
        }
        if (regionDecoder instanceof PdfRegionClient) {
            pdfToPngTask =
                new SavePdfToPngTask(
                    imageId,
                    ColorWorkStore.bitmapSizeFor(drawInfo.getColorType(), drawInfo.getSizeType()),
                    (PdfRegionClient) regionDecoder,
                    this::onImageReady);
            pdfToPngTask.execute();
        }
    }

    /**
     * A failed conversion ends the screen with a toast, because saving in PDF mode would be
     * refused anyway.
     */
    private void onImageReady(boolean ok) {
        if (!ok) {
            ToastUtils.showToast(R.string.pbn_err_msg_img_load_err);
            finish();
            return;
        }
        pdfReady = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1111 is used to launch the finish page, so returning from it closes this
        // screen too.
        if (requestCode == 1111) {
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
            return;
        }

        if (toolbarController != null) {
            toolbarController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Decides how to leave, in order. The exit dialog comes first once drawing is possible, then a
     * guard against repeats, then a refusal while the view is touch-locked. After that the current
     * stage picks the exit: still loading, not yet drawable, PDF not converted, replay started, or
     * normal drawing. Only normal drawing with unsaved progress saves first; its mode 1 save
     * result calls finishWithAds.
     */
    private void handleBackPress() {
        // The download listener is detached first so a late load cannot start the board setup
        // during the exit.
        unregisterImageListener();
        if (canDraw && showExitDialogIfNeeded()) {
            return;
        }

        if (backPressed) {
            Logger.warn("ColorDrawActivity", "back button already pressed!");
            return;
        }

        if (fillController != null && fillController.isTouchLocked()) {
            Logger.warn("ColorDrawActivity", "onBackPress skipped while busy");
            return;
        }
        // A load that has not reached the ready state is counted as cancelled for show-rate stats.
        if (fillController == null || !fillController.isReady()) {
            ShowRateAnalyze.cancelImageLoad();
        }
        backPressed = true;
        if (!imageReady) {
            // still downloading
            if (downloading) {
                PbnAnalyze.LoadPicScreen.logLoadResultCancel();
                pendingRecord = ShowRateAnalyze.currentShowFrom();
            }
            if (analytics != null) {
                analytics.onPicLoadIdle();
                analytics.flushPicLoad();
            }
            finishWithAds();
            return;
        }
        if (!canDraw) {
            if (analytics != null) {
                analytics.onPicLoadIdle();
                analytics.flushPicLoad();
            }
            finishWithAds();
            return;
        }
        if (FillConfig.isPdfMode() && !pdfReady) {
            finishWithAds();
            return;
        }
        // After the replay has started, the work was already saved by the completion save, so the
        // screen broadcasts the change, sets result 12 and leaves.
        if (replayStarted) {
            ImgChangeBroadcaster.sendImgChange(
                this, drawInfo.getId(), 2, drawInfo.getQuotes());
            setResult(12);
            finishWithAds();
        } else {
            // Clears the delayed preload and transition fallbacks so none of them fire during the
            // exit.
            handler2.removeCallbacksAndMessages(null);
            // At -1 nothing new needs saving, so the screen leaves at once; otherwise a mode 1
            // save runs and its result finishes the screen.
            if (progressTime != -1) {
                finishWithMode(1);
            } else {
                finishWithAds();
            }
        }
    }

    /**
     * The feedback manager decides first whether a prompt should be shown; either way the flow
     * ends in handleBackPress, directly or as the prompt's callback.
     */
    @Override
    public void onBackPressed() {

        if (shareHelper == null) {
            shareHelper = new FeedbackManager(this);
        }
        shareHelper.checkCanShow(this::onBackPressedResult);
    }

    private void onBackPressedResult(Boolean aBoolean) {
        if (!aBoolean) {
            handleBackPress();
        } else {
            shareHelper.show(imageId, this::handleBackPress, FeedbackManager.FEEDBACK_URL);
        }
    }

    /**
     * Returns true when a confirmation dialog took over. Leave runs the whole back flow again from
     * onBackPressed, and Continue keeps the user drawing.
     */
    private boolean showExitDialogIfNeeded() {
        if (ExitConfirmDialog.shouldShow()) {
            exitDialog =
                new ExitConfirmDialog(
                    this,
                    new ExitConfirmDialog.ExitConfirmListener() {
                        @Override
                        public void onLeave() {
                            onBackPressed();
                        }

                        @Override
                        public void onContinue() {
                        }
                    });
            exitDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Throttled to one tip per 2000 ms. Example: a tip at 0 ms blocks one at 1500 ms, but one at
     * 2001 ms is shown.
     */
    private void showVideoNotReadyTip() {
        if (!canDraw) {
            return;
        }
        long current = System.currentTimeMillis();
        if (current - lastTipTime > 2000) {
            dialogHelper.showTip(R.string.pbn_err_msg_tip_video_not_ready);
            lastTipTime = current;
        }
    }

    private void showNetworkErrorTip() {
        if (!canDraw) {
            return;
        }

        long current = System.currentTimeMillis();
        if (current - lastTipTime > 2000) {
            dialogHelper.showTip(R.string.pbn_err_msg_network);
            lastTipTime = current;
        }
    }

    /**
     * Runs from the isAlive callback. It drops the first-touch listener, counts a hint use for the
     * picture and lets the mediator apply the tip.
     */
    private void clearFirstTouchState() {
        if (!canDraw) {
            return;
        }
        binding.fillColorImageView.setFirstTouchListener(null);
        PicHintRecorder.create().increment(imageId);
        fillController.applyTip();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("ColorDrawActivity", "onResume");
        if (isDestroyed() || isFinishing() || finishing) {
            return;
        }

        if (handler2 != null) {
            // The user-expiry check is posted instead of run inline, so it runs after onResume
            // returns.
            handler2.post(ColorUserManager::checkUserExpired);
        }

        if (statsTracker != null) {
            statsTracker.resume();
        }

        if (toolbarController != null) {
            toolbarController.onResume();
        }

        binding.fillColorImageView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("ColorDrawActivity", "onPause");
        if (isDestroyed() || isFinishing() || finishing) {
            return;
        }

        if (statsTracker != null) {
            statsTracker.pause();
        }

        if (toolbarController != null) {
            toolbarController.onPause();
        }

        binding.fillColorImageView.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Saves progress when the screen goes to the background. If the finish page has been launched,
     * the activity finishes here. The mode 3 save is skipped when onSaveInstanceState already
     * saved, when the picture is complete, or when progressTime is -1. The selected point is
     * captured before the save because mode 3 clears the selection.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (finishing) {
            finish();
        }

        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }

        if (skipSave) {
            Logger.info("ColorDrawActivity", "onSavedInstanceState has called, skip save");
        }

        if (!skipSave && !isDestroyed() && !isFinishing() && canDraw && !completed) {
            if (saveTask != null) {
                saveTask.cancel(true);
            }

            if (fillController != null && fillController.getSelectedPoint() != null) {
                savedState = fillController.getSelectedPoint();
            }

            if (progressTime != -1) {
                finishWithMode(3);
            }
        }

        if (analyzeCounter != null) {
            analyzeCounter.flush();
        }

        if (fillController != null) {
            fillController.onStop();
        }

        // Reset so that the next stop saves normally unless another onSaveInstanceState sets it
        // again.
        skipSave = false;
    }

    /**
     * Cancels a pending save that may still be queued. Once drawable, it restores the selection
     * captured at stop and turns touch back on after finishWithMode disabled it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logger.info("ColorDrawActivity", "onLoadStart");
        if (isDestroyed() || isFinishing() || finishing) {
            return;
        }

        if (saveTask != null) {
            saveTask.cancel(true);
        }

        if (isDestroyed() || isFinishing() || !canDraw) {
            return;
        }

        if (savedState != null && fillController != null) {
            fillController.selectBlock(savedState[0], savedState[1]);
            savedState = null;
        }

        binding.fillColorImageView.setEnableTouch(true);
        binding.colorSelectionView.setEnableTouch(true);
    }

    /**
     * Saves synchronously before the state is handed off. It cancels any queued save and remembers
     * its mode. It then posts a save to the fill view and waits up to 3000 ms for it. Afterwards
     * it performs the follow-up the cancelled save would have done. Example: a mode 1 back save
     * cut off here still finishes the screen, and a mode 2 completion save still starts the
     * replay.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (isDestroyed() || isFinishing() || finishing) {
            return;
        }

        if (isDestroyed() || isFinishing() || !canDraw) {
            return;
        }

        Logger.info("ColorDrawActivity", "processBackup save");
        skipSave = true;

        int tag = -1;
        if (saveTask != null) {
            saveTask.cancel(true);
            tag = saveTask.saveMode;
        }

        // Nothing is saved when the last change is already stored, unless the cancelled task was a
        // mode 4 save.
        if (progressTime == -1 && tag != 4) {
            return;
        }

        // 在保存之前记录选中的点，否则重建的时候失去
        if (fillController != null && fillController.getSelectedPoint() != null) {
            savedState = fillController.getSelectedPoint();
        }
        if (fillController != null) {
            fillController.clearSelection();
        }
        // The latch is counted down by saveAndSignal on the fill view's task, which lets the wait
        // below end before its 3000 ms limit.
        CountDownLatch latch = new CountDownLatch(1);
        Runnable r = () -> saveAndSignal(latch);

        TaskListener listener = new TaskListener();
        listener.runnable = r;
        binding.fillColorImageView.postTask(listener);

        Logger.info("ColorDrawActivity", "main thread wait save callback");
        try {
            //noinspection ResultOfMethodCallIgnored
            latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.info("ColorDrawActivity", "save done");
        // Mode 3 and mode 4 saves need no follow-up after the synchronous save.
        if (tag == 1) {
            finish();
        } else if (tag == 2) {
            showReplay();
        }
    }

    /**
     * Counts the latch down even when saving throws, so the waiting thread resumes at once instead
     * of waiting out the full timeout.
     */
    private void saveAndSignal(CountDownLatch latch) {
        try {
            ColorWorkStore.saveWorkProgress(
                imageId,
                drawInfo.getColorType(),
                drawInfo.getSizeType(),
                binding.fillColorImageView,
                fillController.getHints(),
                fillPercent,
                drawInfo.getQuotes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        latch.countDown();
    }

    /**
     * Tears the screen down in a fixed order. The picture flag is cleared and the listeners and
     * progress ticks are stopped first. Ads are released next: the interstitial only if neither
     * the replay nor the exit ad used it. Every task is cancelled, the fill view is released, and
     * then the controllers, dialogs and billing hook go. The thumbnail is released only if its
     * transition had ended.
     */
    @Override
    protected void onDestroy() {
        setFlag(imageId, false);
        super.onDestroy();
        unregisterImageListener();
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }

        CrashReporter.addEvent("ColorDrawActivity onDestroy begin...");
        if (!replayStarted && (this.rewardAdHelper == null || !this.rewardAdHelper.getShown())) {
            InterstitialAd.release("inter01");
        }
        RewardedAd.release("reward01");

        // Captured before the teardown below, because it decides whether the thumbnail can be
        // released at the end.
        boolean enterTransEnded = enterTransitionEnded;
        if (replayController != null) {
            replayController.cancel();
        }
        if (adManager != null) {
            adManager.removeBanner();
        }

        if (fillTask != null) {
            if (fillTask.getStatus() != AsyncTask.Status.FINISHED) {
                fillTask.cancel(true);
            }
        }

        if (saveTask != null) {
            saveTask.cancel(true);
        }

        if (pdfToPngTask != null) {
            pdfToPngTask.cancel(true);
        }

        if (binding.fillColorImageView != null) {
            // The callback runs when the view's release finishes, and only then are the init
            // task's resources destroyed.
            binding.fillColorImageView.setProgramReleaseCallback(this::releaseFillResources);
            binding.fillColorImageView.release();
        }

        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
        }
        if (toolbarController != null) {
            toolbarController.destroy();
        }

        if (hintController != null) {
            hintController.release();
        }

        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }

        if (fillController != null) {
            fillController.release();
        }

        if (exitDialog != null) {
            exitDialog.dismiss();
        }

        GuideManager.release();

        PbnBilling payBilling = App.getInstance().getPayManager();
        if (payBilling != null) {
            payBilling.removeListener(this.billingListener);
        }

        if (enterTransEnded) {
            releaseTransitionBitmap();
        }

        FillCircleDrawable.recycleCenterImage();

        if (shareHelper != null) {
            shareHelper.hide();
        }
        CrashReporter.addEvent("ColorDrawActivity onDestroy OK!");
    }

    /**
     * Called by the fill view after its release completes.
     */
    private void releaseFillResources() {
        CrashReporter.addEvent("[BitmapRef] ColorDrawActivity fillColorImageView Release finished!");
        if (fillTask != null) {
            fillTask.destroy();
        }
    }

    /**
     * Only the id is required. The transition name and the cached thumbnail key are optional and
     * come only from callers that set up a shared-element entry.
     */
    private boolean readIntentExtras() {
        Intent intent = getIntent();

        if (intent == null) {
            return false;
        }

        imageId = intent.getStringExtra("id");
        transitionName = intent.getStringExtra("transitionName");
        cateName = intent.getStringExtra("cate_name");

        String transKey = intent.getStringExtra("enter_trans_bitmap");
        enterTransBitmap = ColoringBitmapCache.get(transKey);

        return imageId != null;
    }

    /**
     * Modes come from back press (1), completion (2), onStop (3) and the fill-color callback (4).
     * Every mode except 4 disables touch, so the user keeps drawing during a mode 4 autosave.
     * Modes 1 and 3 also clear the selection first.
     */
    private void finishWithMode(final int tag) {
        if (tag != 4) {
            binding.colorSelectionView.setEnableTouch(false);
            binding.fillColorImageView.setEnableTouch(false);
        }

        if (tag == 1) { // back pressed while drawing
            fillController.clearSelection();
            startSaveTask(tag);
        } else if (tag == 2) { // user filled whole image
            startSaveTask(tag);
        } else if (tag == 3) { // onStop
            fillController.clearSelection();
            startSaveTask(tag);
        } else if (tag == 4) {
            startSaveTask(tag);
        }
    }

    /**
     * Prepares the return transition on the Lollipop-to-Pie range, and only after the enter
     * transition ended with a name set. It removes the drawing views and shows a still image
     * decoded from the saved thumbnail, falling back to the foreground PNG. If neither file
     * exists, the temporary image stays hidden.
     */
    private void prepareQuitAnimation() {
        if (!MainTabFragment.isLollipopToPie()) {
            return;
        }

        CrashReporter.addEvent("[trans] exit : prepareQuitAnimation mTransitionName = " + transitionName
            + ", isEnterTransitionEnded = " + enterTransitionEnded);

        if (!enterTransitionEnded) {
            return;
        }

        if (TextUtils.isEmpty(transitionName)) {
            return;
        }

        binding.tempImage.setVisibility(View.INVISIBLE);
        binding.rootLayout.removeView(binding.loadingContainer);
        binding.rootLayout.removeView(binding.tipsView);
        binding.rootLayout.removeView(binding.colorPanel);
        ((ViewGroup) binding.fillColorImageView.getParent()).removeView(binding.fillColorImageView);

        Bitmap thumb = null;
        File finished = ColorCachePaths.resolveThumbFile(imageId);
        if (finished.exists()) {
            thumb = BitmapFactory.decodeFile(finished.getAbsolutePath());
        } else {
            File temp = ColorCachePaths.resolveForegFile(imageId);
            if (temp.exists()) {
                thumb = BitmapFactory.decodeFile(temp.getAbsolutePath());
            }
        }

        if (thumb != null) {
            binding.tempImage.setVisibility(View.VISIBLE);
            binding.tempImage.setBackgroundColor(Color.WHITE);
            binding.tempImage.setImageBitmap(thumb);
            CrashReporter.addEvent("[trans] exit : prepareQuitAnimation setImageBitmap " + thumb + " ok!");
        }
    }

    /**
     * Leaves the screen, showing the exit ad if one is available. When the ad shows, finishing
     * waits for it to close. Otherwise a plain finish is used, or super.onBackPressed when a
     * transition name exists, so the system can run the shared-element return. Calling super
     * directly skips this class's own back flow.
     */
    private void finishWithAds() {
        handler2.removeCallbacksAndMessages(null);
        if (adManager != null) {
            adManager.removeBanner();
        }
        boolean showAd = rewardAdHelper.showExitAdTracked(
            new InterstitialAd.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        // Back-click analytics are logged only on the back path, not when the screen leaves after
        // a save or load failure.
        if (backPressed) {
            PbnAnalyze.ColoringScreen.clickBack(showAd);
            PbnAnalyze.ColoringScreen.clickBackCs(finishStatus);
        }

        ShowRateAnalyze.reset();
        if (showAd) {
            return;
        }

        if (TextUtils.isEmpty(transitionName)) {
            finish();
        } else {
            prepareQuitAnimation();
            super.onBackPressed();
        }
    }

    /**
     * Only the latest save applies its result: the previous one is cancelled before the new one is
     * posted to the fill view's task queue. Nothing is saved before the board is ready, or in PDF
     * mode before the PNG exists.
     */
    private void startSaveTask(final int tag) {
        if (!canDraw) {
            return;
        }
        if (FillConfig.isPdfMode() && !pdfReady) {
            Logger.error("ColorDrawActivity", "PdfToPngTask not done!!!");
            return;
        }

        if (saveTask != null) {
            saveTask.cancel(true);
        }

        saveTask = new SaveArchiveTask(this, tag, fillPercent);
        TaskListener listener = new TaskListener();
        listener.runnable = saveTask;
        binding.fillColorImageView.postTask(listener);
    }

    @Override
    public void isAlive() {
        clearFirstTouchState();
    }

    /**
     * Tag 5 shows the network tip; any other tag shows the video-not-ready tip.
     */
    @Override
    public void onRewardRequest(int tag) {
        if (tag == 5) {
            showNetworkErrorTip();
        } else {
            showVideoNotReadyTip();
        }
    }

    /**
     * Waits for two events, the transition ending and the image loading; whichever comes second
     * shows the fill view. The work is posted to the thumbnail view so it runs after the current
     * frame work.
     */
    private void showFillViewDelayed(boolean interrupted) {
        if (enterTransitionEnded && imageLoaded) {
            binding.tempImage.post(
                () -> onEnterTransitionEnded(interrupted));
        }
    }

    /**
     * Hides the thumbnail and the mask to reveal the board; an interrupted transition also
     * releases the thumbnail at once.
     */
    private void onEnterTransitionEnded(boolean interrupted) {
        binding.tempImage.setImageDrawable(null);
        binding.tempImage.setVisibility(View.INVISIBLE);
        binding.foreMask.setVisibility(View.GONE);

        if (interrupted) {
            releaseTransitionBitmap();
        }
    }

    /**
     * Nulling the reference makes a second call, such as the one in onDestroy, do nothing.
     */
    private void releaseTransitionBitmap() {
        if (enterTransBitmap != null) {
            CrashReporter.addEvent("[BitmapRef] release transBitmap cnt = "
                + enterTransBitmap.release());
            enterTransBitmap = null;
        }
    }

    /**
     * Called when the mediator finishes loading the board. A failed load sets result 16 and
     * finishes. A successful load reveals the fill view once the transition has ended, removes the
     * loading view and schedules the preload.
     */
    @Override
    public void onReadyChanged(boolean isReady) {
        StartupTimer.logElapsed("onImageLoaded");
        // This block is skipped once the activity is destroyed or finishing.
        if (!isDestroyed() && !isFinishing()) {
            // After a back press the load outcome is not recorded as a show.
            if (!backPressed) {
                pendingRecord = ShowRateAnalyze.currentShowFrom();
                ShowRateAnalyze.recordImageLoad(isReady);
            }

            imageLoaded = true;
            analytics.onPicLoaded(isReady);
            analytics.flushPicLoad();
            if (!isReady) {
                setResult(16);
                finish();
                return;
            }
            showFillViewDelayed(true);
            removeLoadingView();

            PbnAnalyze.RewardedAd.logTryToPrepare();
            toolbarController.onStop();

            scheduleLoadingTimeout();
        }
    }

    /**
     * Starts the general preload 5000 ms after the board is ready; removing the handler's
     * callbacks on exit or destroy stops it.
     */
    private void scheduleLoadingTimeout() {
        handler2.postDelayed(ColorDrawActivity::startPreloadTask, 5000);
    }

    private static void startPreloadTask() {
        PreloadManager.getInstance().startPreload();
    }

    /**
     * The first fill marks the picture as started and starts the time tracker that completion
     * stops.
     */
    @Override
    public void onFillFirstArea() {
        FtfohTracker.markFilled(imageId);

        PicStatusUpdater.markStarted(imageId);
        DeeplinkAnalyzer.reportDeeplinkAsync(imageId);
        statsTracker.start();
    }

    @Override
    public void onGestureEvent(RegionDecoder regionDecoder, int[] seedPoint) {
        startPdfToPngIfNeeded(regionDecoder, seedPoint);
    }

    /**
     * Any progress update cancels a pending double-hit and makes the toolbar refresh and restart
     * its timer.
     */
    @Override
    public void onProgressUpdated(int total, int cnt, int taskIdx) {
        fillController.cancelDoubleHit();
        toolbarController.markNeedsRefresh(true);
        toolbarController.restartTimer(true);
    }

    /**
     * Completion happens only when the selected count equals the total. It records all completion
     * stats, the optional bonus hint and the achievement event, then runs a mode 2 save whose
     * result starts the replay.
     */
    @Override
    public void onBlockSelected(int total, int cnt) {
        if (total == cnt) { // completed

            completed = true;
            trackShowEntity(imageId, pendingRecord);
            ExitConfirmDialog.markDrawn();
            PicHintRecorder.create().report(imageId);
            PicStatusUpdater.markFinished(imageId);
            MarketingAnalyze.FinishMarketing.checkTrigger();
            ColoringAdHelper.countCompletedPic();
            TransitionAnimator.getInstance().setPendingTag(imageId);
            GuideManager.getInstance().reportGuideEnd();
            recordFinishAnalytics();
            trackAchieveEvent();
            statsTracker.stop();
            PbnAnalyze.PicCostTime.logCostTime(imageId, statsTracker.getTotalTime());
            if (analyzeCounter != null) {
                analyzeCounter.report();
            }
            // When the AB switch is on, finishing a picture grants one paid tip.
            if (ABTestManager.getInstance().isSwitchOn("finishPageExtraHints", "off")) {
                Logger.debug("ColorDrawActivity", "complete color receive gift hint 1");
                TipCounter.addPaidTips(1);
                PbnAnalyze.GetHints.logGetFinishPage(1);
            }
            finishWithMode(2);
        }
    }

    /**
     * Static, so the database lookup does not hold the activity. The record is read on the
     * repository executor and logged on the IO scheduler. Nothing is sent without both an id and a
     * captured show source.
     */
    private static void trackShowEntity(String imageId, ShowRateAnalyze.ShowFrom pendingRecord) {
        if (imageId == null || pendingRecord == null) {
            return;
        }

        Observable.fromCallable(() -> loadRecordFromDb(imageId))
            .subscribeOn(Schedulers.from(ColorImageRepo.executor))
            .observeOn(Schedulers.io())
            .doOnNext(record -> logShowEntity(imageId, pendingRecord, record))
            .subscribe();
    }

    /**
     * Uses the first draft row for the id, or returns an empty Result when there is none.
     */
    private static Result loadRecordFromDb(@NonNull String imageId) throws Exception {
        List<AnalyzeRecord> list =
            ColorImageRepo.getInstance().getDatabase().draftDao().findById(imageId);
        AnalyzeRecord record = list.isEmpty() ? null : list.get(0);
        if (record == null) {
            return Result.empty();
        } else {
            return new Result<>(record);
        }
    }

    /**
     * Passes null as the record when no draft row exists, so both logs still fire.
     */
    private static void logShowEntity(String imageId, ShowRateAnalyze.ShowFrom pendingRecord, Result record)
        throws Exception {
        if (record.isEmpty()) {
            DeeplinkAnalyzer.claimWithRecord(imageId, null);
            ShowRateAnalyze.logDeeplinkShow(imageId, pendingRecord, null);
        } else {
            DeeplinkAnalyzer.claimWithRecord(imageId, (AnalyzeRecord) record.value);
            ShowRateAnalyze.logDeeplinkShow(
                imageId, pendingRecord, (AnalyzeRecord) record.value);
        }
    }

    private void recordFinishAnalytics() {
        if (finishType == 6) {
            JigFinishedReporter.reportJigFinished(imageId);
        } else {
            PackRepository
                .getInstance()
                .onPicFinished(imageId);
        }
    }

    /**
     * finishType 2 maps to source "news" and 1 to "bonus"; every other value gives an empty
     * source. Category ids are copied only when the array is non-empty; otherwise categoryIds is
     * left unset.
     */
    private void trackAchieveEvent() {
        AchieveEventBean achieveEventBean = new AchieveEventBean();
        achieveEventBean.picId = imageId;

        if (finishType == 2) {
            achieveEventBean.source = "news";
        } else if (finishType == 1) {
            achieveEventBean.source = "bonus";
        } else if (finishType == 0) {
            achieveEventBean.source = "";
        } else {
            achieveEventBean.source = "";
        }

        String[] cargs = drawInfo.getCategoryIds();
        if (cargs != null && cargs.length != 0) {
            achieveEventBean.categoryIds = new ArrayList<>();
            achieveEventBean.categoryIds.addAll(Arrays.asList(cargs));
        }
        AchieveManager.getInstance().sendEvent(AchieveEventData.AchieveEvent.COLORED, achieveEventBean);
    }

    @Override
    public void onBlockFilled(int blockId) {
        fillController.cancelDoubleHit();

        if (hintController != null) {
            hintController.onBlockFilled(blockId);
        }
    }

    /**
     * Each unselect counts as a click, and the mediator records it for double-hit detection.
     */
    @Override
    public void onBlockUnselected(int total, int cnt) {
        if (analyzeCounter != null) {
            analyzeCounter.increment();
        }

        toolbarController.markNeedsRefresh(false);
        fillController.recordDoubleHit(total, cnt);
    }

    @Override
    public void onColorClicked(int oldItemId, ColorItem item) {
        toolbarController.flagNeedsRefresh();
        fillController.cancelDoubleHit();
    }

    /**
     * The zoom-back button shows from twice the normal scale upward, and numbers show whenever the
     * scale differs from normal by 0.001 or more. Example: normal 1.5 and scale 3.0 show both. A
     * scale of 1.5005 counts as normal, so numbers are hidden.
     */
    @Override
    public void onScaleChanged(float scale, float normalScale) {
        fillController.cancelDoubleHit();

        boolean showBack = scale >= normalScale * 2;
        binding.zoomBackButton.setVisibility(showBack ? View.VISIBLE : View.GONE);

        if (!canDraw || finishing) {
            return;
        }

        if (Math.abs(normalScale - scale) < 0.001f) {
            // equals 1x
            if (binding.fillColorImageView.isNumberEnabled()) {
                binding.fillColorImageView.setNumberEnable(false);
                binding.fillColorImageView.postInvalidate();
            }
        } else {
            if (!binding.fillColorImageView.isNumberEnabled()) {
                binding.fillColorImageView.setNumberEnable(true);
                binding.fillColorImageView.postInvalidate();
            }
        }
    }

    /**
     * Applies a finished save on the UI thread. Mode 1 sets a result from the task's outcome: 1
     * gives 13, 3 gives 14, and anything else syncs the image and gives 15. It then broadcasts the
     * change and leaves. Mode 2 syncs the image and starts the replay. progressTime is reset to -1
     * only if no fill changed it after the worker read it; mode 4 never resets it.
     */
    private void onSaveResult(final int tag, int result,
                              final long progressTime) {
        saveTask = null;
        if (tag == 1) {
            if (result == 1) {
                setResult(13);
            } else if (result == 3) {
                setResult(14);
            } else {
                BonusSyncManager.getInstance().syncImage(drawInfo.getId());
                setResult(15);
            }
            ImgChangeBroadcaster.sendImgChange(
                this, drawInfo.getId(), 1);
            finishWithAds();
        } else if (tag == 2) {
            BonusSyncManager.getInstance().syncImage(drawInfo.getId());
            showReplay();
        }
        if (progressTime == this.progressTime && tag != 4) {
            this.progressTime = -1;
        }
    }

    /**
     * The cached files for the picture are scheduled for deletion, so the next attempt downloads
     * them again.
     */
    void showLoadFailed() {
        dialogHelper.showTipText(getString(R.string.pbn_err_msg_img_load_err));
        ImageResourcePreloader.getInstance().scheduleDeleteCache(imageId);
        ShowRateAnalyze.recordImageLoad(false);
        finish();
    }

    /**
     * Makes the board drawable and hands the loaded source and animation resources to the
     * mediator. The banner appears only after the enter animation completes. Progress and step
     * state are initialised without counting a step.
     */
    void onInitReady(ColorSource model, LottieProvider provider, com.airbnb.lottie.LottieDrawable lottieDrawable) {
        canDraw = true;
        fillController.setupBoard(drawInfo, model, provider, lottieDrawable);
        if (!FtfohTracker.isFtfohClosed()) {
            binding.fillColorImageView.setFirstTouchListener(
                new FirstTouchListener(binding.fillColorImageView));
        }

        EnterAnimator.play(this, binding, this::onBackgroundTaskDone);
        binding.exitButton.setOnTouchListener(new PressFeedbackListener(binding.exitButton));

        updateStepState(false);
        updateProgress(false);

        binding.fillColorImageView.setFillColorCallback(
            new Runnable() {
                private boolean animated;

                @Override
                public void run() {
                    // While the AB switch is on, every fill with unsaved progress starts a mode 4
                    // autosave, which leaves touch enabled.
                    if (progressTime != -1 && LocalDataModel.INSTANCE.abTestSwitch()) {
                        finishWithMode(4);
                    }
                    boolean numberGuide = false;
                    // The flag lives in this Runnable instance, so the progress bar fades in only
                    // on the first fill.
                    if (!animated) {
                        animated = true;
                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(350);
                        if (false) {
                            binding.percentGrid.setVisibility(View.VISIBLE);
                            binding.percentGrid.startAnimation(animation);
                            binding.rootLayout.removeView(binding.percentProgress);
                            binding.rootLayout.removeView(binding.percentText);
                        } else {
                            binding.percentProgress.setVisibility(View.VISIBLE);
                            binding.percentText.setVisibility(View.VISIBLE);
                            binding.percentProgress.startAnimation(animation);
                            binding.percentText.startAnimation(animation);
                            binding.rootLayout.removeView(binding.percentGrid);
                        }
                    }
                    updateProgress(numberGuide);
                }
            });
    }

    private void onBackgroundTaskDone() {
        showBannerAd();
    }

    private void showBannerAd() {
        if (adManager != null) {
            adManager.showBanner();
        }
    }

    /**
     * Starts the end-of-picture sequence. Zoom is locked, the banner is removed, and the replay
     * controller animates from the mediator's current scale and center. When that ends, the finish
     * page opens, unless the user pressed back or the activity is going away.
     */
    private void showReplay() {
        replayStarted = true;
        binding.fillColorImageView.setScaleLocked(true);
        if (adManager != null) {
            adManager.setMode(4);
            adManager.removeBanner();
        }
        replayController = new ReplayController(this, imageId, drawInfo.getSizeType(), binding, handler2);
        replayController.playEnterAnimation(
            new Runnable() {
                @Override
                public void run() {
                    CrashReporter.addEvent("prepareReplay run!");
                    if (backPressed || isFinishing() || isDestroyed()) {
                        return;
                    }
                    InterstitialAd.release("inter01");
                    if (pendingRecord != null) {
                        PbnAnalyze.FinishColoringScreen.logShowFrom(pendingRecord.label);
                    } else {
                        PbnAnalyze.FinishColoringScreen.logShowFrom("");
                    }
                    // Reset so that no stale step status is reported after the finish page takes
                    // over.
                    finishStatus = -1;
                    if (VERSION.SDK_INT >= 21) {
                        startFinishPageWithTransition();
                    } else {
                        startFinishPageLegacy();
                    }
                }
            }, fillController.getScale(), fillController.getCenter());
        CrashReporter.addEvent("prepareReplay wait for run....");
    }

    /**
     * Opens the finish page without an animation. Request code 1111 lets onActivityResult close
     * this screen when it returns, and a 2000 ms fallback finishes it if it is still alive.
     */
    private void startFinishPageLegacy() {
        CrashReporter.addEvent("startFinishPageV19 : " + imageId);
        Intent intent = new Intent(this, FinishColoringActivity.class);
        intent.putExtra("cate_name", cateName);
        intent.putExtra("id", imageId);
        intent.putExtra("quotes", drawInfo.getQuotes());
        intent.putExtra("color_type", drawInfo.getColorType());
        intent.putExtra("size_type", drawInfo.getSizeType());

        if (ImageFilter.containsDefaultCategory(drawInfo)) {
            intent.putExtra("back_library", ConfigIds.getSecondaryId());
        }

        putBitmapExtras(intent);
        startActivityForResult(intent, 1111);
        overridePendingTransition(0, 0);
        finishing = true;
        handler2.postDelayed(this::finishIfAlive, 2000);
    }

    private void finishIfAlive() {
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    /**
     * Opens the finish page with a shared-element transition of the thumbnail view under the name
     * "thumb". Any earlier transition name is passed on, and the same 2000 ms fallback finish is
     * scheduled.
     */
    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    private void startFinishPageWithTransition() {
        CrashReporter.addEvent("startFinishPageV21 : " + imageId);
        TransitionSet enterTrans = new TransitionSet();
        enterTrans.excludeTarget(android.R.id.statusBarBackground, true);
        enterTrans.excludeTarget(android.R.id.navigationBarBackground, true);
        getWindow().setSharedElementEnterTransition(enterTrans);
        Intent intent = new Intent(this, FinishColoringActivity.class);

        String transitionName = ViewCompat.getTransitionName(binding.tempImage);
        intent.putExtra("id", imageId);
        intent.putExtra("quotes", drawInfo.getQuotes());
        intent.putExtra("transition", "thumb");
        intent.putExtra("cate_name", cateName);
        intent.putExtra("color_type", drawInfo.getColorType());
        intent.putExtra("size_type", drawInfo.getSizeType());

        if (ImageFilter.containsDefaultCategory(drawInfo)) {
            intent.putExtra("back_library", ConfigIds.getSecondaryId());
        }

        putBitmapExtras(intent);
        if (!TextUtils.isEmpty(transitionName)) {
            intent.putExtra("pre_tranistion", transitionName);
        }
        ActivityOptions options =
            ActivityOptions
                .makeSceneTransitionAnimation(this, binding.tempImage, "thumb");
        startActivityForResult(intent, 1111, options.toBundle());
        finishing = true;
        handler2.postDelayed(this::finishDelayed, 2000);
    }

    private void finishDelayed() {
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    /**
     * Bitmaps go to the finish page as ColoringBitmapCache keys, not as intent data. Each key is the
     * current millis plus a suffix, and a missing reference adds no extra.
     */
    private void putBitmapExtras(Intent intent) {
        BitmapRef originRef = fillTask.getOriginRef("startFinishPage");
        if (originRef != null) {
            String originKey = System.currentTimeMillis() + "_origin";
            ColoringBitmapCache.put(originKey, originRef);
            intent.putExtra("origin_bitmap", originKey);
        }

        BitmapRef coloredRef = fillTask.getColoredRef("startFinishPage");
        if (coloredRef != null) {
            String coloredBitmapKey = System.currentTimeMillis() + "_colored";
            ColoringBitmapCache.put(coloredBitmapKey, coloredRef);
            intent.putExtra("colored_bitmap", coloredBitmapKey);
        }

        BitmapRef idleRef = fillTask.getIdleRef("startFinishPage");
        if (idleRef != null) {
            String idleKey = System.currentTimeMillis() + "_Idle";
            ColoringBitmapCache.put(idleKey, idleRef);
            intent.putExtra("idle_bitmap", idleKey);
        }
    }

    /**
     * Save job posted to the fill view's task queue. It saves the work and counts executed tasks,
     * then posts an outcome to the UI thread: 1 for none executed, 3 for all, 2 for some.
     * Cancelling drops the activity reference, so a cancelled job applies no result.
     */
    private static class SaveArchiveTask implements Runnable {
        ColorDrawActivity activity;
        int saveMode;
        boolean cancelled;

        private float progress;

        SaveArchiveTask(
            ColorDrawActivity activity, int saveMode, float progress) {
            super();
            this.activity = activity;
            this.saveMode = saveMode;
            this.progress = progress;
        }

        /**
         * Drops the activity so a job already running cannot post into a screen that has moved on.
         */
        void cancel(boolean cancelled) {
            this.cancelled = true;
            this.activity = null;
        }

        /**
         * A null result means nothing to apply. The progress stamp is read here, before the hop to
         * the UI thread, so onSaveResult can compare it with the current one.
         */
        protected void postResult(Object result) {
            if (result == null) {
                return;
            }
            if (cancelled) {
                return;
            }
            ColorDrawActivity host = activity;
            if (host == null || host.isDestroyed()) {
                return;
            }
            int outTag = (int) result;
            long lastTime = host.getLastProgressTime();

            if (host.isDestroyed() || host.isFinishing()) {
                return;
            }
            host.runOnUiThread(() -> this.applyResult(host, outTag, lastTime)
            );
        }

        @MainThread
        private void applyResult(ColorDrawActivity host, int outTag, long lastTime) {
            host.onSaveResult(saveMode, outTag, lastTime);
        }

        @Override
        public void run() {
            ColorDrawActivity host = activity;
            if (host == null) {
                postResult(null);
                return;
            }
            if (host.drawInfo == null) {
                postResult(null);
                return;
            }

            // Only mode 4 saves are marked as saves triggered by the user's touch.
            boolean isSaveByUserTouch = saveMode == 4;
            String id = host.drawInfo.getId();
            int colorType = host.drawInfo.getColorType();
            int[] hintPoint = host.fillController.getHints();
            try {
                Logger.logDebug("[saveToLocalArchive] id = "
                    + id
                    + ", tag = "
                    + saveMode
                    + ", colorType = "
                    + colorType
                    + ",saveByUserTouch="
                    + isSaveByUserTouch);
                ColorWorkStore.saveWorkProgress(
                    id,
                    host.drawInfo.getColorType(),
                    host.drawInfo.getSizeType(),
                    host.binding.fillColorImageView,
                    hintPoint,
                    isSaveByUserTouch,
                    progress,
                    host.drawInfo.getQuotes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null task list posts nothing, so the activity keeps its saveTask reference and
            // progressTime.
            List<ColorTask> finished = host.binding.fillColorImageView.getExecutedTask();
            if (finished != null) {
                if (finished.size() == 0) {
                    postResult(1);
                } else if (finished.size() == host.fillController.getTaskCount()) {
                    postResult(3);
                } else {
                    postResult(2);
                }
            } else {
                postResult(null);
            }
        }
    }
}
