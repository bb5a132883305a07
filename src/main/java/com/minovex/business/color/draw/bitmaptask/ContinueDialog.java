/*
 * Shows a finished or in-progress artwork, replays its coloring through the parent
 * ImageReplayDialog, and offers restart, download, delete, share or continue actions chosen by
 * dialogType. The constructor turns the string style and mode into numeric ids for the parent and
 * derives an analytics key. onCreate binds the views, resizes the card in mode 2, and builds the
 * center button and a one-, two- or three-button bottom bar. It then starts loading the image
 * data, a cached Lottie composition and the typed quote. Every button goes through
 * TagClickListener to onButtonAction. The dismissing actions clear the dismiss listener first, so
 * only a plain close logs a close event.
 */
package com.minovex.business.color.draw.bitmaptask;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.MarketingAnalyze;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.PicStatusUpdater;
import com.minovex.business.color.share.ImageShareHelper;
import com.minovex.business.color.draw.dialog.QuotesBottomDialog;
import com.minovex.business.color.draw.lottie.LottieLoadTask;
import com.minovex.business.color.draw.replay.ImageSaver;
import com.minovex.common.util.BitmapLoadTask;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.dialog.BottomConfirmDialog;
import com.minovex.ui.widget.PrintTextView;
import com.minovex.ui.widget.PressFeedbackListener;
import com.minovex.ui.widget.QuoteTyper;
import com.tapgames.coloringtap.R;

public class ContinueDialog extends ImageReplayDialog {

    private final ImageShareHelper actionCallback;
    /**
     * Expected to hold 1 to 6, the values getAnalyticsType produces. Any other value makes
     * setupActionButtons throw during onCreate.
     */
    private final int dialogType;
    private final String imageName;
    private TextView centerText;
    private QuoteTyper quoteAnimator;
    private ViewStub bottomStub;
    private LottieAnimationView lottieView;
    private ViewGroup quotesContainer;
    private LottieLoadTask compositionLoader;
    private BitmapLoadTask shareTask;
    private ImageView headImage;
    private String quote;
    private View containerRoot, cardContainer;
    private PrintTextView quoteText;
    /**
     * Becomes true when the replay finishes and false when it starts. onCompositionLoaded reads it
     * to decide whether the Lottie overlay may be visible yet.
     */
    private boolean animating;
    private QuotesBottomDialog saveDialog;
    private View progressBar;
    private final String analyticsKey;

    public ContinueDialog(Activity activity, String id,
                          String style, String mode,
                          String imageName, String authorQuote,
                          ImageShareHelper callback,
                          int dialogType, String imageUrl) {
        // The static helpers run inside the super call because the parent stores only numeric ids.
        // For example, style "colored" becomes 2, and a mode of null becomes 1.
        super(activity, id, toStyleId(style), toTypeId(mode), imageUrl);
        this.actionCallback = callback;
        this.imageName = imageName;
        this.quote = authorQuote;
        this.dialogType = dialogType;
        this.analyticsKey = toAnalyticsKey(dialogType);
        // Logs a close event on every dismissal unless an action path has first replaced this
        // listener with null.
        setOnDismissListener(this::onDismissed);
    }

    private void onDismissed(DialogInterface dialog) {
        // Types 1, 3 and 5 are the local ones, so their close events go under FinishPicDialog. The
        // remote types 2, 4 and 6 go under ColoredPicDialog.
        if (isLocalType()) {
            PbnAnalyze.PicDialogs.FinishPicDialog.logClose(analyticsKey);
        } else {
            PbnAnalyze.PicDialogs.ColoredPicDialog.logClose(analyticsKey);
        }
    }

    /**
     * Only "wallpaper" maps to 2. "normal", any other string and null all map to 1, because equals
     * is called on the literal.
     */
    private static int toTypeId(String mode) {
        if ("normal".equals(mode)) {
            return 1;
        }
        if ("wallpaper".equals(mode)) {
            return 2;
        }
        return 1;
    }

    /**
     * Only "colored" maps to 2. Every other value, including null, falls back to 1.
     */
    private static int toStyleId(String style) {
        if ("normal".equals(style)) {
            return 1;
        }
        if ("colored".equals(style)) {
            return 2;
        }
        return 1;
    }

    @Override
    public void show() {
        super.show();
        // Show events are split the same way as close events: local types under FinishPicDialog,
        // others under ColoredPicDialog.
        if (isLocalType()) {
            PbnAnalyze.PicDialogs.FinishPicDialog.logShow(analyticsKey);
        } else {
            PbnAnalyze.PicDialogs.ColoredPicDialog.logShow(analyticsKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_img_continue);
        centerText = findViewById(R.id.tv_center);
        bottomStub = findViewById(R.id.stub_bottom);
        progressBar = findViewById(R.id.progressBar);
        lottieView = findViewById(R.id.lottieView);
        containerRoot = findViewById(R.id.container_root);
        cardContainer = findViewById(R.id.card_container);
        quoteText = findViewById(R.id.printTextView);
        headImage = findViewById(R.id.iv_head);
        quotesContainer = findViewById(R.id.container_quotes);
        // The parent inflates either a static image or a fill view into this stub once the image
        // data arrives, so the stub must be set before loadImageData runs.
        setStubView(findViewById(R.id.viewStub));
        View closeFrame = findViewById(R.id.frame_close);
        ImageView closeIcon = findViewById(R.id.iv_close);
        closeFrame.setOnClickListener(this::onCloseClicked);
        closeFrame.setOnTouchListener(new PressFeedbackListener(closeIcon));
        // adjustCardLayout acts only in mode 2, and startQuoteTyping acts only in mode 1, so their
        // height changes to containerRoot never overlap.
        adjustCardLayout();
        // This inflates bottomStub, which a ViewStub allows only once, so it belongs in onCreate
        // and nowhere else.
        setupActionButtons();

        // The replay has not started yet, so a composition that loads early stays hidden until
        // onReplayDone.
        animating = false;
        loadImageData();
        loadCompositionIfCached();
        startQuoteTyping();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * In wallpaper mode (2), the root and the card get fixed sizes from the dimension resources.
     * In other modes they keep the sizes from the layout XML.
     */
    private void adjustCardLayout() {
        ViewGroup.LayoutParams p = containerRoot.getLayoutParams();
        ViewGroup.LayoutParams q = cardContainer.getLayoutParams();
        if (mode == 2) {
            if (p != null) {
                p.width = getContext().getResources().getDimensionPixelSize(R.dimen.s196);
                p.height = getContext().getResources().getDimensionPixelSize(R.dimen.s329);
                containerRoot.setLayoutParams(p);
            }

            if (q != null) {
                q.width = getContext().getResources().getDimensionPixelSize(R.dimen.s170);
                q.height = getContext().getResources().getDimensionPixelSize(R.dimen.s303);
                cardContainer.setLayoutParams(q);
            }
        }
    }

    /**
     * A loader task starts only when a composition is cached for this image id. Otherwise no task
     * starts and lottieView keeps its layout visibility.
     */
    private void loadCompositionIfCached() {
        if (LottieLoadTask.hasCachedLottie(this.imageId)) {
            compositionLoader = new LottieLoadTask(this.imageId, this::onCompositionLoaded);
            compositionLoader.executeOnExecutor(LottieLoadTask.executor);
        }
    }

    /**
     * A null result hides the overlay. Otherwise the animation is set up and played at once, but
     * it is visible only if the replay has already ended. A repeat count of -1 loops it forever.
     */
    private void onCompositionLoaded(LottieLoadTask.LottieLoadResult result) {
        if (result != null) {
            if (animating) {
                lottieView.setVisibility(View.VISIBLE);
            } else {
                lottieView.setVisibility(View.GONE);
            }
            lottieView.setRepeatCount(-1);
            lottieView.setImageAssetDelegate(result.imageDelegate);
            lottieView.setComposition(result.composition);
            lottieView.playAnimation();
        } else {
            lottieView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onReplayDone() {
        // Setting animating here also lets a composition that finishes loading later appear right
        // away.
        super.onReplayDone();
        animating = true;
        lottieView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onReplayStart() {
        super.onReplayStart();
        animating = false;
        lottieView.setVisibility(View.GONE);
    }

    @Override
    public void resumeReplay() {
        // The parent resumes the replay only mid-replay, but the Lottie animation resumes whenever
        // this is called.
        super.resumeReplay();
        lottieView.resumeAnimation();
    }

    @Override
    public void pauseReplay() {
        super.pauseReplay();
        lottieView.pauseAnimation();
        // The quote typer is released rather than paused, and resumeReplay does not start it
        // again.
        if (quoteAnimator != null) {
            quoteAnimator.release();
        }
    }

    /**
     * The parent calls this when either the static image or the fill view is ready, and it hides
     * the loading spinner.
     */
    @Override
    protected void onImageReady() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called from the parent's dismiss. It clears the overlay drawable and cancels the composition
     * and share-bitmap loaders if they were created.
     */
    @Override
    protected void releaseResources() {
        super.releaseResources();
        lottieView.setImageDrawable(null);
        if (compositionLoader != null) {
            compositionLoader.cancel(true);
        }
        if (shareTask != null) {
            shareTask.cancel(true);
        }
        if (quoteAnimator != null) {
            quoteAnimator.release();
        }
    }

    /**
     * Mapping: type 1 gets share in the center plus restart, download and delete. Type 2 gets
     * continue plus restart and delete. Types 3 and 5 get share plus restart and download. Types 4
     * and 6 get continue plus restart only. The literals 4 and 5 are the SHARE and CONTINUE tags.
     */
    private void setupActionButtons() {
        if (dialogType == 1) {
            setupButton(4);
            inflateThreeButtonBar(new int[]{RESTART, DOWNLOAD, DELETE});
        } else if (dialogType == 2) {
            setupButton(5);
            inflateTwoButtonBar(new int[]{RESTART, DELETE});
        } else if (dialogType == 3 || dialogType == 5) {
            setupButton(4);
            inflateTwoButtonBar(new int[]{RESTART, DOWNLOAD});
        } else if (dialogType == 4 || dialogType == 6) {
            setupButton(5);
            inflateOneButtonBar(RESTART);
        } else {
            throw new RuntimeException("Unknown type " + dialogType);
        }
    }

    /**
     * Only the label (index 1) is used, because the share and continue entries have no icon.
     */
    private void setupButton(int tag) {
        int[] resources = getButtonResources(tag);
        centerText.setText(resources[1]);
        centerText.setOnClickListener(new TagClickListener(tag));
    }

    private void startQuoteTyping() {
        if (!canShowQuotes()) {
            return;
        }
        // The cast requires containerRoot's parent to be a LinearLayout. The root is given the
        // fixed s305 height so the quote area fits.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) containerRoot.getLayoutParams();
        p.height = getContext().getResources().getDimensionPixelSize(R.dimen.s305);
        containerRoot.setLayoutParams(p);
        // The text is cleared before typing begins, so the typer starts from an empty view.
        quoteText.setText("");
        quoteAnimator = new QuoteTyper();
        quoteAnimator.start(quoteText, quote, headImage, quotesContainer, getContext());
    }

    private void inflateThreeButtonBar(int[] operations) {
        bottomStub.setLayoutResource(R.layout.layout_dialog_continue_bottom_3);
        View view = bottomStub.inflate();
        bindBottomButton(view, operations[0], R.id.bottom_0, R.id.ic_bottom_0, R.id.tv_bottom_0);
        bindBottomButton(view, operations[1], R.id.bottom_1, R.id.ic_bottom_1, R.id.tv_bottom_1);
        bindBottomButton(view, operations[2], R.id.bottom_2, R.id.ic_bottom_2, R.id.tv_bottom_2);
    }

    private void inflateTwoButtonBar(int[] operations) {
        bottomStub.setLayoutResource(R.layout.layout_dialog_continue_bottom_2);
        View view = bottomStub.inflate();
        bindBottomButton(view, operations[0], R.id.bottom_0, R.id.ic_bottom_0, R.id.tv_bottom_0);
        bindBottomButton(view, operations[1], R.id.bottom_1, R.id.ic_bottom_1, R.id.tv_bottom_1);
    }

    private void inflateOneButtonBar(int operation) {
        bottomStub.setLayoutResource(R.layout.layout_dialog_continue_bottom_1);
        View view = bottomStub.inflate();
        bindBottomButton(view, operation, R.id.bottom_0, R.id.ic_bottom_0, R.id.tv_bottom_0);
    }

    /**
     * The tag drives both the click action and the resources: index 0 is the icon and index 1 is
     * the label. Pressing the option gives visual feedback on its icon.
     */
    private void bindBottomButton(View root, int tag, int optionId, int iconId, int textId) {
        int[] resources = getButtonResources(tag);
        View option = root.findViewById(optionId);
        option.setOnClickListener(new TagClickListener(tag));
        ImageView icon = root.findViewById(iconId);
        icon.setImageResource(resources[0]);
        TextView text = root.findViewById(textId);
        text.setText(resources[1]);
        option.setOnTouchListener(new PressFeedbackListener(icon));
    }

    private boolean isLocalType() {
        return (dialogType == 3 || dialogType == 1 || dialogType == 5);
    }

    /**
     * Restart and delete only open a confirm dialog here, and the real work runs in the confirm
     * callbacks. Their analytics fire on the tap, even if the user then cancels.
     */
    private void onButtonAction(int tag) {
        switch (tag) {
            case RESTART:
                BottomConfirmDialog.createRestartDialog(activity, isLocalType(),
                        analyticsKey, this::onRestartConfirmed).show();
                if (isLocalType()) {
                    PbnAnalyze.PicDialogs.FinishPicDialog.logRestart(analyticsKey);
                } else {
                    PbnAnalyze.PicDialogs.ColoredPicDialog.logRestart(analyticsKey);
                }
                break;
            case CONTINUE:
                // The listener is cleared before dismiss so leaving to continue coloring does not
                // also log a close.
                setOnDismissListener(null);
                dismiss();
                actionCallback.openColorDraw(imageId, imageName);
                PbnAnalyze.PicDialogs.ColoredPicDialog.logContinue(analyticsKey);
                break;
            case SHARE:
                // When a quote can be offered, the QuotesBottomDialog lets the user choose with or
                // without it; type 1 is share and type 2 is download. Otherwise the plain image is
                // handled directly and recorded as without quotes.
                if (canShowQuotes()) {
                    getSaveDialog().showForType(1);
                } else {
                    actionCallback.shareImage(activity, imageId);
                    PicStatusUpdater.markOptionA(imageId, false);
                }
                PbnAnalyze.PicDialogs.FinishPicDialog.logShare(analyticsKey);
                MarketingAnalyze.ShareMarketing.checkTrigger();
                break;
            case DOWNLOAD:
                if (canShowQuotes()) {
                    getSaveDialog().showForType(2);
                } else {
                    actionCallback.saveImageToGallery(imageId);
                    PicStatusUpdater.markOptionB(imageId, false);
                }
                PbnAnalyze.PicDialogs.FinishPicDialog.logDownload(analyticsKey);
                MarketingAnalyze.DownloadMarketing.checkTrigger();
                break;
            case DELETE:
                BottomConfirmDialog.createDeleteDialog(activity, analyticsKey,
                        this::onDeleteConfirmed).show();
                if (isLocalType()) {
                    PbnAnalyze.PicDialogs.FinishPicDialog.logDelete(analyticsKey);
                } else {
                    PbnAnalyze.PicDialogs.ColoredPicDialog.logDelete(analyticsKey);
                }
                break;
            default:
                throw new RuntimeException("unknown operation tag" + tag);
        }
    }

    /**
     * Runs only after the user confirms. The dialog closes without a close log, then the artwork
     * is reset and reopened for drawing.
     */
    private void onRestartConfirmed(View view) {
        setOnDismissListener(null);
        dismiss();
        actionCallback.resetAndOpenColorDraw(imageId, imageName);
    }

    /**
     * Runs only after the user confirms. The dialog closes without a close log, then deletion is
     * handed to the callback.
     */
    private void onDeleteConfirmed(View view) {
        setOnDismissListener(null);
        dismiss();
        actionCallback.deleteArtwork(imageId);
    }

    /**
     * Built lazily on first use and then reused, so its listener is set only once.
     */
    private QuotesBottomDialog getSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new QuotesBottomDialog(activity);
            saveDialog.setListener(new QuotesBottomDialog.QuotesListener() {
                @Override
                public void onDownloadChoice(boolean withQuotes) {
                    // With quotes, a bitmap containing the quote is built in the background and
                    // saved when it arrives. PicStatusUpdater records which choice was made. The
                    // choice dialog closes immediately, without waiting for the bitmap.
                    if (withQuotes) {
                        startShareLoad(this::saveBitmapToGallery);
                        PicStatusUpdater.markOptionB(imageId, true);
                    } else {
                        actionCallback.saveImageToGallery(imageId);
                        PicStatusUpdater.markOptionB(imageId, false);
                    }
                    saveDialog.dismiss();
                }

                private void saveBitmapToGallery(Bitmap bitmapWithQuotes) {
                    ImageSaver.saveBitmap(activity, cardContainer, bitmapWithQuotes, imageId);
                }

                @Override
                public void onShareChoice(boolean withQuotes) {
                    if (withQuotes) {
                        startShareLoad(this::shareBitmap);
                        PicStatusUpdater.markOptionA(imageId, true);
                    } else {
                        actionCallback.shareImage(activity, imageId);
                        PicStatusUpdater.markOptionA(imageId, false);
                    }
                    saveDialog.dismiss();
                }

                private void shareBitmap(Bitmap target) {
                    // The current time in whole seconds is passed to ImageSaver as a string.
                    long current = System.currentTimeMillis() / 1000;
                    ImageSaver.shareBitmap(activity, cardContainer, target, imageId, current + "");
                }
            });
        }
        return saveDialog;
    }

    private void startShareLoad(Consumer<Bitmap> callback) {
        // Only one quote bitmap can build at a time. Tapping again while it runs shows a loading
        // toast and does nothing else.
        if (shareTask != null && shareTask.getStatus() == AsyncTask.Status.RUNNING) {
            ToastUtils.showToast(R.string.pbn_placement_loading);
            return;
        }
        BitmapLoadTask.LoadParams params = new BitmapLoadTask.LoadParams();
        params.path = imageId;
        params.fileName = quote;
        // With no quote there is nothing to render, so a share-failure toast is shown instead.
        if (TextUtils.isEmpty(quote)) {
            ToastUtils.showToast(R.string.pbn_toast_share_failed);
            return;
        }
        // The quote is wrapped in double quote characters, so Be kind becomes "Be kind".
        params.fileName = "\"" + quote + "\"";
        shareTask = new BitmapLoadTask(params, (bitmap) -> {
            // A null bitmap means the build failed, and it produces the same failure toast.
            if (bitmap == null) {
                ToastUtils.showToast(R.string.pbn_toast_share_failed);
            } else {
                callback.accept(bitmap);
            }
        });
        shareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * All four must hold: a non-empty quote, the quotes A/B switch reported on, mode 1, and a
     * local dialog type. Types 2, 4 and 6, or wallpaper mode, never offer quotes.
     */
    private boolean canShowQuotes() {
        return !TextUtils.isEmpty(quote)
                && ABTestManager.getInstance().isSwitchOn("quotes", "off")
                && mode == 1 && isLocalType();
    }

    /**
     * Carries one operation tag, so a single listener class serves the center button and every
     * bottom button.
     */
    private class TagClickListener implements View.OnClickListener {

        private final int tag;

        TagClickListener(int tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            onButtonAction(tag);
        }
    }

    /**
     * Returns an array of {icon drawable, label string}. Share and continue use 0 for the icon
     * because only their label is shown. An unknown tag throws.
     */
    private static int[] getButtonResources(int operationTag) {
        if (operationTag == RESTART) {
            return new int[]{R.drawable.ic_restart_new, R.string.pbn_common_btn_restart};
        } else if (operationTag == DOWNLOAD) {
            return new int[]{R.drawable.ic_download_new, R.string.pbn_common_btn_download};
        } else if (operationTag == DELETE) {
            return new int[]{R.drawable.ic_del_new, R.string.pbn_common_btn_delete};
        } else if (operationTag == SHARE) {
            return new int[]{0, R.string.pbn_common_btn_share};
        } else if (operationTag == CONTINUE) {
            return new int[]{0, R.string.pbn_common_btn_continue};
        }
        throw new RuntimeException("getResByTag");
    }

    /**
     * These values double as the tags passed to setupButton and bindBottomButton.
     */
    private static final int RESTART = 1, DOWNLOAD = 2, SHARE = 4, CONTINUE = 5, DELETE = 3;

    /**
     * Local artworks get odd types and remote ones get even types, and isFinished is checked
     * before isDaily. For example, local, finished and daily all true yields 1, not 5.
     */
    public static int getAnalyticsType(boolean isLocal, boolean isFinished, boolean isDaily) {
        int dialogType;
        if (isLocal) {
            if (isFinished) {
                dialogType = 1;
            } else if (isDaily) {
                dialogType = 5;
            } else {
                dialogType = 3;
            }
        } else {
            if (isFinished) {
                dialogType = 2;
            } else if (isDaily) {
                dialogType = 6;
            } else {
                dialogType = 4;
            }
        }
        return dialogType;
    }

    /**
     * Each local/remote pair shares one key: 1 and 2 are my_work, 3 and 4 are library, 5 and 6 are
     * daily. Any other type gives "unknown".
     */
    private static String toAnalyticsKey(int type) {
        switch (type) {
            case 1:
            case 2:
                return "my_work";
            case 3:
            case 4:
                return "library";
            case 5:
            case 6:
                return "daily";
            default:
                return "unknown";
        }
    }
}
