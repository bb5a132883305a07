/*
 * Shows a dialog for one picture id reached from a deep link: when shown, it loads the picture's
 * entity in the background, first from a local store and then from a repository, and previews it
 * as either a looping GIF or a rounded bitmap. A single status value (LOADING, SUCCESS or
 * NET_ERROR) decides which views are visible and what the action button does. On success, the
 * button opens the coloring screen either directly or after a rewarded-ad flow run by a reward
 * controller and an ad placeholder. The host activity must forward resume, pause and activity
 * results so the ad and the GIF follow its lifecycle.
 */
package com.minovex.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.GlideApp;
import com.minovex.analyze.DeeplinkAnalyzer;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateAnalyze;
import com.minovex.business.ads.AdManager;
import com.minovex.business.ads.AdPlaceholder;
import com.minovex.business.ads.RewardAdManager;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.ColorPageLauncher;
import com.minovex.business.color.draw.ImageResource.ImageResourcePreloader;
import com.minovex.business.color.draw.interstitial.ColoringAdHelper;
import com.minovex.business.library.reward.RewardController;
import com.minovex.business.library.reward.RewardControllerImpl;
import com.minovex.business.pay.PbnBilling;
import com.minovex.common.util.DeviceUtils;
import com.minovex.common.util.GifLoadTask;
import com.minovex.data.decoder.ImgEntityDecoder;
import com.minovex.data.db.entities.ColoringRecord;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.model.ColorPlan;
import com.minovex.data.model.ImageInfo;
import com.minovex.data.parser.ImgUrlCoder;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.glide.RoundedCornersTransformation;
import com.minovex.library.base.NetworkUtils;
import com.minovex.ui.widget.PressFeedbackListener;
import com.tapgames.coloringtap.R;

import java.io.File;
import java.io.IOException;

public class ColoringLinkDialog extends BaseScaleDialog {
    /**
     * Called on the UI thread by ImageLoadTask with the decoded plan and the raw entity, or
     * onFailed when nothing could be fetched; neither is called once the task is cancelled.
     */
    public interface LoadCallback {
        void onLoaded(ColorPlan imageInfo, ImgEntity imgEntity);

        void onFailed();
    }

    /**
     * Created lazily by runWithAd and kept, so repeated taps reuse the same controller until
     * releaseLibrary resets it.
     */
    private RewardController libraryController;
    private CardView cardRoot;
    private TextView textView, actionButton;
    private View cardContainer;
    private View progressBar;
    private ImageView imageView;
    private ColoringStatus status;
    private String imageId;
    private ImageLoadTask loadTask;
    private GifLoadTask imageTask;
    /**
     * errorReported makes the deep-link load failure report go out at most once per dialog, even
     * when several loads fail.
     */
    private boolean locked, errorReported;
    private pl.droidsonroids.gif.GifDrawable gifDrawable;
    private View accessView;
    /**
     * Chosen in onLoaded and read when the bitmap arrives, so it must be set before loadBitmap is
     * called.
     */
    private boolean fitCenter;
    /**
     * Pixel size put into the image URL's {size} placeholder: half the screen width on tablets (a
     * 1600 px wide screen gives 800), otherwise the s240 dimension.
     */
    private int previewSize;
    private AdPlaceholder adHelper = new AdPlaceholder("link");
    /**
     * Passed to the ad placeholder on every runWithAd call, so setPendingData must run before the
     * action tap for it to take effect.
     */
    private Object pendingData;
    /**
     * Built in bindViews, so it stays null until onCreate has run; onActivityResult hands it to
     * the ad placeholder.
     */
    private Runnable onSuccessAction;
    private Activity activity;

    public ColoringLinkDialog(@NonNull Activity activity, String id) {
        super(activity, R.style.ColorImgPrepareDialog);
        this.activity = activity;
        // The close is logged with the current status; the success and error button paths remove
        // this listener first so their exits are not logged as closes.
        setOnDismissListener(this::onDismissed);
        status = ColoringStatus.LOADING;
        imageId = id;
        if (DeviceUtils.isTablet(activity)) {
            previewSize = activity.getResources().getDisplayMetrics().widthPixels / 2;
        } else {
            previewSize = activity.getResources().getDimensionPixelSize(R.dimen.s240);
        }
    }

    public void resume() {
        adHelper.resumeAd();
        // dismiss recycles the GIF, so this check keeps resume and pause from restarting or
        // stopping a released drawable.
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.start();
        }
    }

    public void pause() {
        adHelper.pauseAd();
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.stop();
        }
    }

    public void releaseLibrary() {
        if (libraryController != null) {
            libraryController.reset();
        }
    }

    /**
     * Starts a rewarded-ad flow that runs action only when the controller reports code 1 or 6
     * while the network is up. The listeners are replaced on every call, so the latest entityId
     * and action win, and they are all installed before requestShow starts the flow.
     */
    private void runWithAd(final String entityId, final Runnable action) {

        if (libraryController == null) {
            libraryController = RewardControllerImpl.create();
            ((RewardControllerImpl) libraryController).setPicType("link");
            libraryController.setHost(activity);
        }
        if (NetworkUtils.isNetworkAvailable(activity)) {
            PbnAnalyze.RewardedAd.logTryToShow("link");
        }
        adHelper.setExtraData(pendingData);
        adHelper.setRewardListener((RewardControllerImpl) libraryController);
        adHelper.shouldShow = true;
        // When the ad closes, the controller is asked to grant this entity, which can in turn call
        // the callback set below.
        adHelper.setCloseListener(new RewardAdManager.RewardCallback() {
            @Override
            public void onDone() {
                libraryController.showReward(entityId);
            }
        });
        libraryController.setCallback(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) {
                // With no network every code is ignored, and a network error toast appears only if
                // no ad is on screen.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    if (!adHelper.isShowing()) {
                        ErrorToast.showNetworkError(activity).show(activity);
                    }
                    return;
                }
                // Code 2 preloads image resources, 7 shows the ad, 4 shows a loading state, 3
                // shows a no-ad notice and 5 only logs; any other value does nothing.
                if (integer == 2) {
                    ImageResourcePreloader.getInstance().load(entityId);
                } else if (integer == 1 || integer == 6) {
                    ColoringAdHelper.loadAd();
                    action.run();
                    PbnAnalyze.RewardedAd.logGetPic("link");
                } else if (integer == 7) {
                    adHelper.showAd(activity);
                } else if (integer == 5) {
                    Log.i("cml", "上一个都还没有处理完");
                } else if (integer == 4) {
                    adHelper.showLoading();
                } else if (integer == 3) {
                    adHelper.showNoAd(activity);
                }
            }
        });
        adHelper.requestShow(activity);
    }

    private void onDismissed(DialogInterface di) {
        PbnAnalyze.SpecificPicDialog.logClose(getStatusKey());
    }

    /**
     * SUCCESS maps to load_success, NET_ERROR to load_failed, and everything else to loading.
     */
    private String getStatusKey() {
        String status;
        switch (this.status) {
            case SUCCESS:
                status = "load_success";
                break;
            case LOADING:
                status = "loading";
                break;
            case NET_ERROR:
                status = "load_failed";
                break;
            default:
                status = "loading";
                break;
        }
        return status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before bindViews because bindViews looks up views and immediately
        // renders the current status into them; outside taps do not close the dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_coloring);
        setCanceledOnTouchOutside(false);
        ImageView iv_close = findViewById(R.id.iv_close);
        View fl_close = findViewById(R.id.frame_close);
        accessView = findViewById(R.id.vAccess);
        fl_close.setOnClickListener(this::onCloseClicked);
        // The touch listener sits on the larger frame but gives press feedback on the inner icon.
        fl_close.setOnTouchListener(new PressFeedbackListener(iv_close));
        bindViews();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Caches views, builds the success action and renders the status set in the constructor, which
     * is LOADING.
     */
    private void bindViews() {
        cardRoot = findViewById(R.id.cv_root);
        textView = findViewById(R.id.tv_text);
        actionButton = findViewById(R.id.tv_action);
        cardContainer = findViewById(R.id.card_container);
        imageView = findViewById(R.id.ivImage);
        progressBar = findViewById(R.id.progressBar);
        onSuccessAction = new Runnable() {
            @Override
            public void run() {
                DeeplinkAnalyzer.claimWithPicture(imageId, imageId);
                PbnAnalyze.SpecificPicDialog.clickGo(imageId);
                openDrawing();
                // Removing the listener before dismissing keeps this exit from being logged as a
                // plain close.
                setOnDismissListener(null);
                ColoringLinkDialog.this.dismiss();
            }
        };
        actionButton.setOnClickListener(this::onActionClicked);
        updateViews();
    }

    /**
     * While loading, a tap does nothing; on success the ad is skipped when the picture is already
     * open to the user or ads are turned off.
     */
    private void onActionClicked(View view) {
        if (status == ColoringStatus.NET_ERROR) {
            PbnAnalyze.SpecificPicDialog.clickOk(imageId);
            setOnDismissListener(null);
            dismiss();
        } else if (status == ColoringStatus.SUCCESS) {
            if (locked || AdManager.isAdFree()) {
                onSuccessAction.run();
            } else {
                runWithAd(imageId, onSuccessAction);
            }
        }
    }

    /**
     * The showing is recorded as coming from a deep link before the launcher is asked to open the
     * picture; the launcher then calls launchColorDraw.
     */
    private void openDrawing() {
        ShowRateAnalyze.beginShow(imageId, ShowRateAnalyze.ShowFrom.DEEPLINK, null);
        ColorPageLauncher.getInstance().open(activity, imageId, this::launchColorDraw);
    }

    /**
     * Both flags are ignored; the screen always starts with request code 13 and an empty second
     * string.
     */
    private void launchColorDraw(boolean isAds, boolean preloadImgBySever) {
        ColorDrawActivity.startForResult(activity, imageId, "", 13, false);
    }


    /**
     * An empty id goes straight to NET_ERROR without starting a task; since show calls this, each
     * show starts a new task and replaces loadTask.
     */
    public void loadImgEntity() {
        if (TextUtils.isEmpty(imageId)) {
            setStatus(ColoringStatus.NET_ERROR);
            return;
        }
        loadTask = new ImageLoadTask(new LoadCallback() {
            @Override
            public void onLoaded(ColorPlan imageInfo, ImgEntity imgBean) {
                // If the host activity is gone by the time the background load finishes, the
                // dialog closes instead of touching views.
                if (!isActivityAlive()) {
                    dismiss();
                    return;
                }
                if (imageInfo == null) {
                    setStatus(ColoringStatus.NET_ERROR);
                    return;
                }
                // SUCCESS is set before the preview loads; the GIF path puts it back to LOADING,
                // while the bitmap path shows progress through its own target.
                setStatus(ColoringStatus.SUCCESS);
                String gifUrl = imgBean.getGif();
                if (!TextUtils.isEmpty(gifUrl)) {
                    loadGif(gifUrl);
                } else {
                    ImageInfo finalImageInfo  = (ImageInfo) imageInfo;
                    // Color type 2 previews with fit center; any other type is stretched to fill
                    // the view.
                    fitCenter = finalImageInfo.getColorType() == 2;
                    String svgUrl = ImgUrlCoder.encode(finalImageInfo.getOrigin());
                    if (TextUtils.isEmpty(svgUrl)) {
                        setStatus(ColoringStatus.NET_ERROR);
                        return;
                    }
                    // For example, a previewSize of 480 turns every "{size}" in the URL into
                    // "480".
                    svgUrl = svgUrl.replace("{size}", String.valueOf(previewSize));
                    loadBitmap(svgUrl);
                }
                ColoringRecord data = ColorImageRepo.getInstance().getImgDetail(imageId);
                // true when the picture opens without a rewarded ad
                locked = imgBean.getAccess() == 0 || data != null || PbnBilling.isVip();
                accessView.setVisibility(locked ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailed() {
                setStatus(ColoringStatus.NET_ERROR);
            }
        });
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageId);
    }


    private boolean isActivityAlive() {
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * Downloads the raw file with the application context so the request is not tied to the
     * dialog; DATA caching keeps the original bytes on disk, and the file is decoded into a
     * GifDrawable on the UI thread.
     */
    private void loadGif(String svgUrl) {
        setStatus(ColoringStatus.LOADING);
        GlideApp.with(App.getInstance())
                .downloadOnly()
                .load(svgUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        // Failures also arrive on a Glide thread, so the status change is posted
                        // to the UI thread; returning false leaves Glide's own handling in place.
                        activity.runOnUiThread(() -> setStatus(ColoringStatus.NET_ERROR));
                        return false;
                    }

                    // A submitted download reports on a Glide thread, so the views are set on the
                    // UI thread, and only while the dialog still shows.
                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        activity.runOnUiThread(() -> {
                            if (!isShowing()) {
                                return;
                            }
                            try {
                                gifDrawable = new pl.droidsonroids.gif.GifDrawable(resource);
                                imageView.setImageDrawable(gifDrawable);
                                // A loop count of 0 makes the GIF play endlessly.
                                gifDrawable.setLoopCount(0);
                                gifDrawable.start();
                                setStatus(ColoringStatus.SUCCESS);
                            } catch (IOException e) {
                                e.printStackTrace();
                                setStatus(ColoringStatus.NET_ERROR);
                            }
                        });
                        return false;
                    }
                })
                .submit();
    }

    private void loadBitmap(String svgUrl) {
        int dp4 = imageView.getResources().getDimensionPixelSize(R.dimen.s4);
        // Loads into imageView with corners rounded by the s4 dimension and Glide's error drawable
        // on failure. The listener and the target can both report a failure; setStatus ignores the
        // repeated NET_ERROR.
        GlideApp.with(getContext())
                .asBitmap()
                .load(svgUrl)
                .error(R.drawable.img_coloring_err_place)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        setStatus(ColoringStatus.NET_ERROR);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .transform(new RoundedCornersTransformation(dp4, 0))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        // The scale type is set before super hands the bitmap to the view so that
                        // it is drawn with that type.
                        if (fitCenter) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        } else {
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                        super.onResourceReady(resource, transition);
                        progressBar.setVisibility(View.GONE);
                        setStatus(ColoringStatus.SUCCESS);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        progressBar.setVisibility(View.GONE);
                        setStatus(ColoringStatus.NET_ERROR);
                    }
                });
    }

    void setStatus(ColoringStatus status) {
        // Late callbacks after the host activity is gone are dropped here, so they never touch
        // views.
        if (!isActivityAlive()) {
            return;
        }
        if (status == ColoringStatus.NET_ERROR) {
            // The failure report is checked before the same-status early return, so it fires on
            // the first NET_ERROR even when the status was already NET_ERROR; setting the same
            // status again does not redraw.
            if (!errorReported) {
                errorReported = true;
                DeeplinkAnalyzer.reportDeeplinkLoad(imageId);
            }
        }
        if (this.status == status) {
            return;
        }
        this.status = status;
        updateViews();
    }

    /**
     * Each show method sets the full visible state for its status, so the order of earlier
     * transitions does not matter for the views it touches.
     */
    private void updateViews() {
        switch (status) {
            case LOADING:
                showLoading();
                break;
            case SUCCESS:
                showSuccess();
                break;
            case NET_ERROR:
                showError();
                break;
        }
    }

    private void showSuccess() {
        cardRoot.setBackgroundResource(R.drawable.bg_common_dialog);
        cardContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        actionButton.setText(getContext().getString(R.string.pbn_coloring_start_now));
        actionButton.setBackgroundResource(R.drawable.bg_btn_pink);
    }

    private void showLoading() {
        cardRoot.setBackgroundResource(R.drawable.bg_common_dialog);
        cardContainer.setVisibility(View.VISIBLE);
        // Loading hides the message text; success leaves the text as it was.
        textView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        actionButton.setText(getContext().getString(R.string.pbn_coloring_start_now));
        actionButton.setBackgroundResource(R.drawable.bg_btn_gray);
    }

    /**
     * The error placeholder is aligned to the top, and the OK button's tap closes the dialog
     * without logging a close.
     */
    private void showError() {
        cardRoot.setBackgroundResource(R.drawable.bg_common_dialog);
        textView.setVisibility(View.VISIBLE);
        cardContainer.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        imageView.setImageResource(R.drawable.img_coloring_err_place);
        textView.setText(getContext().getString(R.string.pbn_err_msg_network));
        actionButton.setText(getContext().getString(R.string.pbn_common_btn_ok));
        actionButton.setBackgroundResource(R.drawable.bg_btn_pink);
    }

    @Override
    public void show() {
        // The window layout is applied after super.show: full width, content height, centered and
        // with no decor padding; the entity load then starts on every show.
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(attributes);
        PbnAnalyze.SpecificPicDialog.logShowFrom(imageId);
        loadImgEntity();
    }

    @Override
    public void dismiss() {
        // Cancelling the task keeps its result from being delivered, and the GIF is recycled while
        // its field stays set, which is why resume and pause check isRecycled.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (imageTask != null) {
            imageTask.cancel(true);
        }
        if (gifDrawable != null) {
            gifDrawable.recycle();
        }
        super.dismiss();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host must forward its results here; the placeholder gets the success action to run,
        // which is null if the dialog was never created.
        if (adHelper != null) {
            adHelper.onAdResult(requestCode, resultCode, data, onSuccessAction);
        }
    }

    public void setPendingData(Object pendingData) {
        this.pendingData = pendingData;
    }

    public enum ColoringStatus {
        SUCCESS, NET_ERROR, LOADING
    }

    /**
     * Static so it holds no reference to the dialog itself, only the callback; the entity field is
     * written in the background and read in onPostExecute, and AsyncTask makes that write visible
     * on the UI thread.
     */
    private static class ImageLoadTask extends AsyncTask<String, Void, ImageInfo> {
        private LoadCallback callback;
        private ImgEntity entity;

        ImageLoadTask(LoadCallback callback) {
            this.callback = callback;
        }

        @Override
        protected ImageInfo doInBackground(String... strings) {
            return loadEntity(strings);
        }

        /**
         * The local store is tried first, and a local entity that decodes to an invalid plan is
         * fetched again. A repository result is saved locally and returned without the validity
         * check, so the first open fetches the entity and later opens read it from disk.
         */
        protected ImageInfo loadEntity(String... strings) {
            String id = strings[0];
            ImgEntity imgBean = ColorWorkStore.loadImgEntity(id);
            if (imgBean != null) {
                Logger.debug("ColoringLinkDialog", "load imgBean from local file success");
                entity = imgBean;
                ImageInfo imageInfo = ImgEntityDecoder.decodeEntity(imgBean);
                if (ImgEntityDecoder.isValid(imageInfo)) {
                    return imageInfo;
                }
            }
            publishProgress();
            Logger.debug("ColoringLinkDialog", "load imgBean local file not found");
            Pair<Integer, ImgEntity> data = ColorImageRepo.getInstance().loadImgDetail(id, null);
            // A missing entity from the repository ends the load with null, which becomes
            // onFailed.
            if (data.second == null) {
                Logger.info("ColoringLinkDialog", "load imgBean from repo failed");
                return null;
            }
            entity = data.second;
            Logger.info("ColoringLinkDialog", "load imgBean from repo success");
            ColorWorkStore.saveImgBean(data.second);
            Logger.debug("ColoringLinkDialog", "save imgBean to local success");
            return ImgEntityDecoder.decodeEntity(data.second);
        }

        @Override
        protected void onPostExecute(ImageInfo imageInfo) {
            deliverResult(imageInfo);
        }

        protected void deliverResult(ImageInfo imageInfo) {
            super.onPostExecute(imageInfo);
            // A cancelled task delivers nothing; a null plan calls onFailed, and anything else is
            // passed on with the entity that was last loaded.
            if (isCancelled()) {
                return;
            }
            if (imageInfo == null) {
                callback.onFailed();
            } else {
                callback.onLoaded(imageInfo, entity);
            }
        }
    }
}
