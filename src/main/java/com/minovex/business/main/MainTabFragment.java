/*
 * Base for the main-screen tabs that turns a tap on an artwork into either a continue/replay
 * dialog or the coloring screen. openWithGate asks ImageStateLoader for the saved state. Finished
 * works, and works on the self pages, get ContinueDialog. Otherwise the network is checked and
 * ColorPageLauncher gates access, then the thumbnail is fetched through ResourceLoader and a Glide
 * preload. ThumbLoadListener then starts ColorDrawActivity, with the bitmap or without it. The
 * loaders, handler, Glide target and dialog are created in onCreate and released in onDestroy, so
 * the tap paths assume the fragment lies between those two calls.
 */
package com.minovex.business.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.minovex.App;
import com.minovex.GlideApp;
import com.minovex.GlideRequest;
import com.minovex.account.sync.BonusSyncManager;
import com.minovex.account.listener.ColorUserManager;
import com.minovex.analyze.ClickRecorder;
import com.minovex.analyze.MainPicScanTimer;
import com.minovex.analyze.PicHintRecorder;
import com.minovex.analyze.PicTimer;
import com.minovex.business.animation.TransitionAnimator;
import com.minovex.business.ads.VersionComparator;
import com.minovex.business.color.ColoringBitmapCache;
import com.minovex.business.color.share.ImageShareHelper;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.ColorPageLauncher;
import com.minovex.business.color.draw.bitmaptask.ContinueDialog;
import com.minovex.business.color.draw.bitmaptask.ImageReplayDialog;
import com.minovex.business.color.draw.replay.ImageSaver;
import com.minovex.business.daily.fragment.DailyFragment;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.self.SelfFragment;
import com.minovex.business.self.mywork.MyWorkFragment;
import com.minovex.common.base.BaseFragment;
import com.minovex.common.util.ResourceLoader;
import com.minovex.color.fill.FillConfig;
import com.minovex.color.fill.FillGridCalc;
import com.minovex.data.local.LocalDataSourceImpl;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.time.ActiveDays;
import com.minovex.data.observer.ImgChangeBroadcaster;
import com.minovex.library.base.MemoryUtil;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.ToastUtils;
import com.minovex.ui.dialog.ErrorToast;
import com.tapgames.coloringtap.R;

import java.io.File;

public abstract class MainTabFragment extends BaseFragment {
    private ProgressDialog loadingDialog;
    /**
     * Listener of the latest thumbnail preload. When it is replaced, the old one is marked
     * canceled, so a late Glide result cannot open a second coloring screen.
     */
    private ThumbLoadListener thumbListener;
    protected Handler handler;
    private ResourceLoader thumbLoader;
    /**
     * Dialog last shown by showColorDialog; its replay is paused and resumed together with the
     * fragment.
     */
    private ImageReplayDialog drawPage;
    private ImageStateLoader stateLoader;
    /**
     * One-shot task run on the next onResume and then cleared; the base clearPendingAction drops
     * it whenever the coloring screen is opened.
     */
    protected Runnable pendingAction;
    /**
     * Target of the last Glide preload, kept so it can be cleared before a new preload starts and
     * in onDestroy.
     */
    private Target thumbRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new ProgressDialog(getContext());
        handler = new Handler();
        thumbLoader = new ResourceLoader();
        stateLoader = new ImageStateLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (drawPage != null) {
            drawPage.pauseReplay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (drawPage != null) {
            drawPage.resumeReplay();
        }
        // Runs after the replay resumes, so deferred work happens once the fragment is in the
        // foreground.
        runPendingAction();
    }

    private void runPendingAction() {
        if (pendingAction != null) {
            // If the action stores a new pendingAction while running, that one is lost, because
            // the field is cleared afterwards.
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thumbLoader != null) {
            thumbLoader.cancel();
        }
        if (stateLoader != null) {
            stateLoader.dispose();
        }
        if (drawPage != null) {
            if (drawPage.isShowing()) {
                drawPage.dismiss();
            }
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (handler != null) {
            // Removing every callback drops any posted onThumbReady or loadWithoutBitmap call, so
            // no activity start is attempted after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        if (thumbRequest != null) {
            GlideApp.getGlideRequests(App.getInstance()).clear(thumbRequest);
            thumbRequest = null;
        }
        // Subclass cleanup runs last, after the shared loaders have been cancelled.
        releaseResources();
    }

    protected void openWithGate(int index, ImgEntity item, ImageView img, Object thumb, String cateName, ColorPageLauncher.ColorPageCallback callback) {
        // While ColorDrawActivity reports its flag set for this id, the tap is ignored;
        // onThumbReady checks the same flag again.
        if (ColorDrawActivity.isFlagSet(item.getId())) {
            return;
        }

        // 统计主页进入涂色界面扫描时间
        MainPicScanTimer timer = MainActivity.getMainManager(this);
        // The scan time is reported at most once per stored timer, because the timer is cleared
        // right after reporting.
        if (timer != null) {
            timer.reportScanTime(item.getId());
            MainActivity.clearMainManager(this);
        }

        // The state arrives later on the main thread. A new tap before then disposes this load, so
        // only the latest tap continues.
        stateLoader.loadState(item.getId(), imageState -> onStateLoaded(index, item, img, thumb, cateName, callback, imageState));
    }


    private void onStateLoaded(int index, ImgEntity item, ImageView img, Object thumb, String cateName, ColorPageLauncher.ColorPageCallback callback, ImageStateLoader.ImageState imageState) {
        openIfAllowed(index, item, img, thumb, cateName, imageState, callback);
    }

    protected void openDirect(int index, ImgEntity item, ImageView img, Object thumb, String cateName) {
        openWithGate(index, item, img, thumb, cateName, null);
    }


    private void openIfAllowed(int index, ImgEntity item, ImageView img, Object thumb, String cateName, ImageStateLoader.ImageState imageState, ColorPageLauncher.ColorPageCallback callback) {
        // Finished works, and any work on SelfFragment or MyWorkFragment, skip the network and
        // access checks and go straight to the dialog.
        if (imageState.finished || isSelfPage()) {
            showColorDialog(index, item, img, thumb, cateName, imageState);
            return;
        }

        // needsNetwork is set only for images with no record, no network and no local copy.
        if (imageState.needsNetwork) {
            ToastUtils.showToast(R.string.pbn_err_msg_network);
            return;
        }

        // A plain ImgEntity counts as accessible; only the proxy type can report otherwise.
        boolean isAccessible = true;
        if (item instanceof ImgEntityAccessProxy) {
            isAccessible = ((ImgEntityAccessProxy) item).isAccessible();
        }

        ColorPageLauncher.getInstance().openPage(getActivity(), isAccessible, item.getId(), (showAd, isUnlockClicked) -> {
            if (callback != null) {
                callback.realToColorPage(showAd, isUnlockClicked);
            }
            // New works go through showThumbnailAt and works with a record through
            // loadThumbnailAfterCheck. Both default to loadThumbnail, so a subclass can change
            // each path on its own. The transition animates only when showAd is false.
            if (!imageState.hasRecord) {
                showThumbnailAt(index, item, img, thumb, cateName, !showAd);
            } else {
                loadThumbnailAfterCheck(index, item, img, thumb, cateName, !showAd);
            }
        });

    }

    protected void showThumbnailAt(int index, ImgEntity item, ImageView img, Object thumb, String cateName, boolean isAnim) {
        loadThumbnail(item, img, thumb, cateName, isAnim);
    }

    protected void onTabVisible(int index) {
    }

    /**
     * Pixel size used to pick the remote thumbnail URL when the local file is gone.
     */
    protected int getThumbSize() {
        return getResources().getDimensionPixelSize(R.dimen.s100);
    }

    protected void loadThumbnail(final ImgEntity item, final ImageView img, final Object thumb, final String cateName, boolean isAnim) {

        // A null thumb stops the open here: it is logged and no screen starts.
        if (thumb == null) {
            com.debug.log.Logger.error(this.getClass().getSimpleName(), "some thing err");
            return;
        }

        // The item's resource must load successfully before the thumbnail is decoded. The callback
        // may arrive after the activity has gone, hence the lifecycle checks.
        thumbLoader.load(item.getId(), new ResourceLoader.LoadCallback() {
            @Override
            public void onResult(boolean success) {
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }

                if (!success) {
                    ErrorToast.showNetworkError(getActivity()).show(getActivity());
                    return;
                }
                Object obj = thumb;

                // A File thumb that no longer exists falls back to a remote URL. The colored
                // thumbnail is used when getColoredUrl is non-empty, the plain one otherwise.
                if (obj instanceof File && !((File) obj).exists()) {
                    if (TextUtils.isEmpty(item.getColoredUrl())) {
                        obj = item.getThumbUrl(getThumbSize());
                    } else {
                        obj = item.getColoredThumbUrl(getThumbSize());
                    }
                }

                // The decode size comes from the work's color type and size type, not from the
                // ImageView.
                int[] sizes = ColorWorkStore.bitmapSizeFor(FillGridCalc.parseColorType(item.getType()), FillGridCalc.parseSizeType(item.getSizeType()));


                // If no model is left, the cached foreground file (in PDF mode) or the origin file
                // is tried. If neither exists, Glide gets null, fails, and the listener opens the
                // screen without a bitmap.
                if (obj == null) {
                    File file;
                    if (FillConfig.isPdfMode()) {
                        file = ColorCachePaths.foregFile(item.getId());
                    } else {
                        file = ColorCachePaths.originFile(item.getId());
                    }
                    if (file != null && file.exists()) {
                        obj = file;
                    }
                }

                RequestOptions options = new RequestOptions();
                // The decoded bitmap is neither taken from nor kept in Glide's memory cache.
                options.skipMemoryCache(true);
                GlideRequest<Bitmap> glideRequest = GlideApp.getGlideRequests(App.getInstance()).asBitmap()
                        .apply(new RequestOptions().override(sizes[0], sizes[1]))
                        .load(obj)
                        .apply(options);

                // Local files bypass Glide's disk cache and decode on the unlimited source pool.
                // Remote models other than Uri use the animation pool.
                if (obj instanceof File) {
                    glideRequest.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .useUnlimitedSourceGeneratorsPool(true);
                } else if (!(obj instanceof Uri)) {
                    glideRequest.useAnimationPool(true);
                }

                // The previous listener is cancelled before the new one is built, so an older
                // request that finishes late is ignored.
                if (thumbListener != null) {
                    thumbListener.cancel();
                }

                thumbListener = new ThumbLoadListener(item, img, cateName, isAnim);
                if (thumbRequest != null) {
                    GlideApp.getGlideRequests(App.getInstance()).clear(thumbRequest);
                }
                MainLogger.logEvent("preload thumb begin...");
                // preload decodes without a view; the listener receives the result and starts the
                // coloring screen.
                thumbRequest = glideRequest.listener(thumbListener).preload();

            }
        });
    }


    /**
     * Listener for one preload. It acts at most once, because each callback checks canceled and
     * then sets it. Its work is posted to the handler, so the activity starts on the main thread
     * after Glide returns.
     */
    private class ThumbLoadListener implements RequestListener<Bitmap> {
        final ImgEntity item;
        final ImageView img;
        final String cateName;
        boolean isAnim;
        boolean canceled;

        ThumbLoadListener(ImgEntity item, ImageView img, String cateName, boolean isAnim) {
            this.item = item;
            this.img = img;
            this.cateName = cateName;
            this.isAnim = isAnim;
        }

        void cancel() {
            canceled = true;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
            if (getActivity() == null || canceled) {
                // Returning false leaves Glide's normal failure handling in place.
                return false;
            }
            cancel();
            // On failure the coloring screen still opens, with no transition bitmap and no
            // animation.
            handler.post(() -> loadWithoutBitmap());
            return false;
        }

        private void loadWithoutBitmap() {
            openColorDraw(item, img, cateName, null, false);
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
            if (getActivity() == null || canceled) {
                MainLogger.logEvent("thumb onResourceReady but error, canceled " + canceled);
                // Returning true marks the result as handled, so the preload target does not
                // receive the bitmap.
                return true;
            }
            cancel();

            MainLogger.logEvent("thumb onResourceReady!");
            com.debug.log.Logger.d("[memory] onResourceReady " + MemoryUtil.getMemoryInfo());

            handler.post(() -> onThumbReady(resource));
            return true;
        }

        private void onThumbReady(Bitmap resource) {
            // The flag is checked again because time passes between the tap and the decode.
            if (ColorDrawActivity.isFlagSet(item.getId())) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(resource);
            openColorDraw(item, img, cateName, bitmap, isAnim);
        }


    }

    /**
     * Starts ColorDrawActivity for a result with request code 13, passing the id and category name
     * as extras.
     */
    protected void openColorDraw(ImgEntity item, ImageView img, String cateName, Bitmap bitmap, boolean isAnim) {
        Log.e("ydgame", "图片被点击");
        Intent intent = new Intent(getActivity(), ColorDrawActivity.class);
        intent.putExtra("id", item.getId());
        intent.putExtra("cate_name", cateName);

        // Cleared before the activity check, so the pending action is dropped even when no screen
        // can be started.
        clearPendingAction(item);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        if(activity == null) {
            return;
        }

        if (bitmap != null) {
            // The bitmap travels through ColoringBitmapCache under a timestamp key, not inside
            // the Intent. The holder is acquired before it is cached.
            String key = System.currentTimeMillis() + "_enter_trans";
            com.minovex.library.base.BitmapRef entry = new com.minovex.library.base.BitmapRef(bitmap);
            entry.retain();
            ColoringBitmapCache.put(key, entry);
            // The coloring screen receives only this key and looks the bitmap up in
            // ColoringBitmapCache.
            intent.putExtra("enter_trans_bitmap", key);
        }

        String transName = img == null ? null : ViewCompat.getTransitionName(img);
        // A shared-element transition needs isAnim, API 21 to 27, a transition name on img and a
        // bitmap. For example, on API 28 isLollipopToPie is false, so the activity starts plainly
        // even with a bitmap.
        if (isAnim && isLollipopToPie()
                && !TextUtils.isEmpty(transName)) {
            ActivityOptions transitionActivityOptions = null;
            if (bitmap != null) {
                intent.putExtra("transitionName", ViewCompat.getTransitionName(img));
                if (Build.VERSION.SDK_INT >= 21) {
                    transitionActivityOptions = ActivityOptions
                            .makeSceneTransitionAnimation(getActivity(), img, transName);
                }
            }
            if (transitionActivityOptions != null) {
                activity.startActivityForResult(intent, 13, transitionActivityOptions.toBundle());
                return;
            }
        }

        activity.startActivityForResult(intent, 13);
    }


    protected void clearPendingAction(ImgEntity item) {
        pendingAction = null;
    }


    protected boolean isSelfPage() {
        // The classes are compared exactly, so subclasses of these fragments do not count as self
        // pages.
        return (this.getClass() == SelfFragment.class
                || this.getClass() == MyWorkFragment.class
        );
    }

    public static boolean isLollipopToPie() {
        // API 21 inclusive up to API 28 exclusive.
        return Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 28;
    }

    protected boolean isDailyPage() {
        return this.getClass() == DailyFragment.class;
    }

    protected void showColorDialog(int index, ImgEntity item, ImageView img, Object thumb, String cateName, ImageStateLoader.ImageState imageState) {

        // A negative index shows no dialog.
        if (index < 0) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        String id = item.getId();

        // Only one dialog is kept. The old one is dismissed and the field cleared first, so the
        // field stays null if building the new dialog fails.
        if (drawPage != null && drawPage.isShowing()) {
            drawPage.dismiss();
        }
        drawPage = null;
        int type = ContinueDialog.getAnalyticsType(imageState.finished, isSelfPage(), isDailyPage());
        ImageSaver saver = new ImageSaver(getActivity());
        ImageReplayDialog dialog = new ContinueDialog(
                getActivity(), id, item.getType(), item.getSizeType(),
                getSourceTag(id), item.getQuotes(), new ImageShareHelper(getActivity()) {
            @Override
            public void openColorDraw(String id, String cateName) {
                // Continue: reopen through the launcher, then load the thumbnail, animating only
                // when show is false.
                ColorPageLauncher.getInstance().open(MainTabFragment.this.getActivity(), item.getId(), new ColorPageLauncher.ColorPageCallback() {
                    @Override
                    public void realToColorPage(boolean show, boolean isUnlockClicked) {
                        loadThumbAfterReset(index, item, img, thumb, cateName, show, isUnlockClicked);
                    }
                });
            }

            private void loadThumbAfterReset(int index, ImgEntity item, ImageView img, Object thumb, String cateName, boolean show, boolean isUnlockClicked) {
                loadThumbnailAfterCheck(index, item, img, thumb, cateName, !show);
            }


            @Override
            public void resetAndOpenColorDraw(String id, String cateName) {
                String installDay = ActiveDays.getInstallVersion();
                // The artwork is deleted only when an install version is stored.
                // super.deleteArtwork is called directly, so the overriding deleteArtwork below,
                // with its hooks and bonus clearing, is skipped on this path.
                if (!TextUtils.isEmpty(installDay)) {
                    VersionComparator.compareVersion(installDay, "2.1.2");
                    super.deleteArtwork(id);
                }
                ColorPageLauncher.getInstance().open(MainTabFragment.this.getActivity(), item.getId(), new ColorPageLauncher.ColorPageCallback() {
                    @Override
                    public void realToColorPage(boolean show, boolean isUnlockClicked) {
                        // The reset path goes through enterColorPage, which wipes the image's
                        // local records and caches before loading.
                        enterColorPageAfterReset(index, item, img, thumb, cateName, show, isUnlockClicked);
                    }
                });
            }

            private void enterColorPageAfterReset(int index, ImgEntity item, ImageView img, Object thumb, String cateName, boolean show, boolean isUnlockClicked) {
                enterColorPage(index, item, img, thumb, cateName, !show);
            }

            @Override
            public void deleteArtwork(String id) {
                // onColorStarted runs before the deletion and onColorPageClosed after it; the
                // default onColorPageClosed broadcasts the deletion. The bonus record is cleared
                // last.
                MainTabFragment.this.onColorStarted(id);
                super.deleteArtwork(id);
                MainTabFragment.this.onColorPageClosed(id);
                BonusSyncManager.getInstance().clearRecord(id);
            }

            @Override
            public void shareImage(Activity activity, String imageId) {
                saver.shareImage(MainTabFragment.this.getView(), id);
                // onColorLoaded runs after sharing, with the imageId passed to shareImage.
                MainTabFragment.this.onColorLoaded(imageId);
            }

            @Override
            public void saveImageToGallery(String imageId) {
                saver.saveImage(MainTabFragment.this.getView(), id);
            }
        }, type, item.getPreviewUrl());
        dialog.show();
        drawPage = dialog;
    }

    /**
     * Default hook tells ColorUserManager listeners that data was deleted; subclasses may override
     * it.
     */
    protected void onColorPageClosed(String id) {
        ColorUserManager.broadcastDataDeleted();
    }

    protected abstract void releaseResources();

    protected void onColorStarted(String id) {
    }

    protected void onColorLoaded(String id) {
    }


    protected void loadThumbnailAfterCheck(int index, ImgEntity item, ImageView img, Object thumb, String cateName, boolean isAnim) {
        loadThumbnail(item, img, thumb, cateName, isAnim);
    }

    /**
     * Restart path. It clears the timer, hint and click records and all caches for the image,
     * broadcasts a change with code 3, clears the bonus record, and only then checks the network.
     * That order means local data is wiped even when the network check stops the open.
     */
    protected void enterColorPage(int index, ImgEntity item, ImageView img, Object thumb, String cateName, boolean isAnim) {
        String imgId = item.getId();
        // 清空
        PicTimer.clearRecord(getContext(), imgId);

        PicHintRecorder.create().clear(imgId);

        ClickRecorder clickRecorder = new ClickRecorder(imgId);
        clickRecorder.clear();

        ColorWorkStore.deleteAllCaches(imgId);

        onTabVisible(index);
        ImgChangeBroadcaster.sendImgChange(App.getInstance(), imgId, 3);
        BonusSyncManager.getInstance().clearRecord(imgId);

        boolean haveNetwork = NetworkUtils.isNetworkAvailable(getActivity());
        if (!haveNetwork && !LocalDataSourceImpl.getInstance().contains(imgId)) {
            ToastUtils.showToast(R.string.pbn_err_msg_network);
            return;
        }
        loadThumbnail(item, img, thumb, cateName, isAnim);
    }

    public void playEnterAnimation(ImageView view, FrameLayout view2) {
        // Slides view2 in over 500 ms through a set of one animator, then resets
        // TransitionAnimator's pending tag.
        Animator animator = TransitionAnimator.createSlideInAnimator(view2.getContext(), view2, 500L);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator);
        animatorSet.start();
        TransitionAnimator.getInstance().setPendingTag("");
    }


    /**
     * index of this tab in main page
     */
    private int tab;

    /**
     * Set by MainPagerAdapter.getItem to the fragment's pager position.
     */
    protected void setTabIndex(int index) {
        this.tab = index;
    }

    public boolean isCurrentTab() {
        // True only when the host is MainActivity and its isAlive() value equals this fragment's
        // tab index; any other host gives false.
        boolean inRange = false;
        if (getActivity() instanceof MainActivity) {
            inRange = ((MainActivity) getActivity()).isAlive() == this.tab;
        }
        return inRange;
    }

    /**
     * The default is null; subclasses may return a tag, which is passed to ContinueDialog.
     */
    protected String getSourceTag(String artworkId) {
        return null;
    }
}
