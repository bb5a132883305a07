/*
 * Drives a two-column daily picture feed. A GalleryLoader fetches pages for the default category;
 * handleLoadedImages turns each image into an ImageItem, and applyImageList posts the items into
 * DailyAdapter, which is wrapped with a title header. The claim slot at adapter index 0 is filled
 * from the first image of page 0 while today's reward is unclaimed, otherwise from the remote
 * bonus stream opened in subscribeDailyFeed. onClaim starts a timed chain in ClaimAnimTask that
 * flies a snapshot of the gift into a list cell, marks the reward claimed and reopens the bonus
 * stream. onResult gates the first load, analytics and the DateChangeWatcher, and onDestroyView
 * and onDestroy release the subscriptions, loader requests and animations.
 */
package com.minovex.business.daily.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.debug.log.Logger;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.minovex.App;
import com.minovex.account.listener.CloudUserReceiver;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.PicAnalyzer;
import com.minovex.analyze.ShowRateAnalyze;
import com.minovex.business.animation.TransitionAnimator;
import com.minovex.business.claim.DailyRewardState;
import com.minovex.business.daily.util.DailyClaimItem;
import com.minovex.business.daily.util.DailyFooterHolder;
import com.minovex.business.daily.util.DailyListItem;
import com.minovex.business.daily.util.DailyViewHolder;
import com.minovex.business.daily.util.DateChangeWatcher;
import com.minovex.business.daily.util.ImageItem;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;
import com.minovex.business.main.MainActivity;
import com.minovex.business.main.MainPageTabItems;
import com.minovex.business.main.MainTabFragment;
import com.minovex.business.stats.RateUsManager;
import com.minovex.common.base.BooleanCallback;
import com.minovex.common.util.BitmapUtil;
import com.minovex.common.util.Cancellable;
import com.minovex.crash.CrashReporter;
import com.minovex.data.time.ActiveDays;
import com.minovex.data.db.entities.ActionEntity;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.observer.ImgChangeBroadcaster;
import com.minovex.data.repository.CategoryRepository;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.NetworkUtils;
import com.minovex.restful.bean.RemoteBonusResponse;
import com.tapgames.coloringtap.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Serves as the adapter's claim and click listener, and through BooleanCallback receives whether
 * this tab has become the primary one.
 */
public class DailyFragment extends MainTabFragment implements DailyAdapter.ClaimListener, BooleanCallback {

    private static final String TAG = "DailyFragment2_a";
    /**
     * Handed to DateChangeWatcher in onCreate; running it reloads page 0 with a reset through
     * refreshFeed.
     */
    private final Runnable refreshTask = () -> DailyFragment.this.refreshFeed();
    //add header view
    private HeaderAndFooterRecyclerViewAdapter wrapperAdapter;
    private DailyAdapter adapter;
    private GalleryLoader galleryLoader;
    /**
     * Chosen on every reset request from network availability; later pages are requested while
     * offline only if this is true.
     */
    private boolean useDefaultFeed;
    /**
     * Set in loadInitialPage to whether a default category was found, so the initial load runs
     * once per successful lookup; it also gates the deferred refresh in onResume and the watcher
     * handling in onResult.
     */
    private boolean dataLoaded;
    private DailyViews views;
    private CategoryEntity category;
    private boolean hasHeader;
    ImageView animView;
    private GridLayoutManager layoutManager;
    private boolean analyticsStarted;
    private ImgChangeBroadcaster dataObserver;
    /**
     * Cancel handles for running claim and fly animations; every entry is cancelled and the set
     * cleared in onDestroyView and when the fly animation cannot be played.
     */
    private Set<Cancellable> animations = new HashSet<>();
    /**
     * Subscription to the remote bonus stream; disposed before every page request and every
     * resubscription so at most one stays live.
     */
    private Disposable requestDisposable;
    /**
     * Time of the last accepted picture click, used by the one-second debounce in openDirect.
     */
    private long lastClickTime;
    private DateChangeWatcher pageController;
    private BroadcastReceiver receiver;
    private View retryView;
    /**
     * Last value delivered to onResult; read by onViewCreated, onResume and the image-change
     * observer.
     */
    private boolean isPrimary;
    /**
     * True between onViewCreated and onDestroyView; onResult loads data only while it is set.
     */
    private boolean viewReady;
    private CloudUserReceiver dataSync;
    /**
     * The single scheduled claim task; a newer claim cancels it through its flag.
     */
    private ClaimAnimTask pendingAnim;
    /**
     * Highest completely visible layout position seen while scrolling, starting at -1.
     */
    private int maxVisibleIndex = -1;
    private View loadingBar;
    /**
     * Set by cloud sync or user-change events and consumed by the next onResume once data has
     * loaded.
     */
    private boolean pendingRefresh;
    private LocalBroadcastManager broadcastManager;

    public DailyFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read early so the field is set before any view exists; loadInitialPage reads it again
        // before the first request.
        category = CategoryRepository.getInstance().getDefaultCategory();
        FragmentActivity activity = getActivity();
        // The receiver and broadcastManager exist only when an activity is attached; otherwise
        // broadcastManager stays null and onDestroy skips unregistering.
        if (activity != null) {
            broadcastManager = LocalBroadcastManager.getInstance(activity);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("slide_to_top");
            intentFilter.addAction("renewStepOkey");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("slide_to_top".equals(intent.getAction())) {
                        // views is assigned in onCreateView, so this action relies on the view
                        // having been created.
                        views.recyclerView.smoothScrollToPosition(0);
                    } else if ("renewStepOkey".equals(intent.getAction())) {
                        if (adapter != null) {
                            String imgId = intent.getStringExtra("key_imgid");
                            if (!TextUtils.isEmpty(imgId)) {
                                // Finds the first row whose image, held directly or inside the
                                // claim slot, has the broadcast id and redraws only that row;
                                // index i is an adapter index, not a wrapper position.
                                List<DailyListItem> itemList = adapter.getItems();
                                for (int i = 0; i < itemList.size(); i++) {
                                    ImgEntity entity = null;
                                    DailyListItem temp = itemList.get(i);
                                    if (temp instanceof ImageItem) {
                                        entity = ((ImageItem) temp).entity;
                                    } else if (temp instanceof DailyClaimItem) {
                                        ImageItem claimImage = ((DailyClaimItem) temp).imageItem;
                                        entity = claimImage != null ? claimImage.entity : null;
                                    } else {
                                        // Rows that carry no image are skipped.
                                        continue;
                                    }
                                    if (entity != null && TextUtils.equals(entity.getId(), imgId)) {
                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            };
            broadcastManager.registerReceiver(receiver, intentFilter);
        }
        // Both loader outcomes end in handler.post: success goes through handleLoadedImages with
        // the loader's reached-end flag, and failure shows the empty or retry state.
        galleryLoader = new GalleryLoader(false) {
            @Override
            protected void onDataLoaded(List<ImgEntityAccessProxy> images, boolean reset, boolean isLocal) {
                handleLoadedImages(images, galleryLoader.isReachedEnd(), reset);
            }

            @Override
            protected void onLoadFailed(boolean reset) {
                postLoadResult(reset);
            }
        };
        // The TimeListener forwards the watcher's countdown values to the claim slot through
        // notifyRangeUpdated.
        pageController = new DateChangeWatcher(this, refreshTask, new DateChangeWatcher.TimeListener() {
            @Override
            public void onTime(int nextClaimMin, int nextUpdateDateMin, int isInfinite) {
                notifyRangeUpdated(nextClaimMin, nextUpdateDateMin, isInfinite);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageController != null) {
            // Checks for a date change and pushes the current times before registering; onPause
            // unregisters, keeping the pair balanced.
            pageController.checkDateChanged();
            pageController.notifyTime();
            pageController.register();
        }
        // analyticsStarted keeps ShowRateAnalyze start and stop calls paired across onResume,
        // onPause and onResult, so a session never starts twice.
        if (isPrimary && !analyticsStarted) {
            analyticsStarted = true;
            ShowRateAnalyze.startDailyLoad();
        }

        // Applies a refresh that was deferred by a cloud sync or user change, but only after the
        // first load has happened.
        if (dataLoaded && pendingRefresh) {
            pendingRefresh = false;
            refreshFeed();
        }
        // The rate prompt is offered only when this fragment is the current tab.
        if (isCurrentTab()) {
            RateUsManager.createIfEligible("daily_page", handler, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageController != null) {
            pageController.unregister();
        }
        if (analyticsStarted) {
            analyticsStarted = false;
            ShowRateAnalyze.stopDailyLoad();
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_daily2_a, container, false);
        views = new DailyViews(view);
        return views.root;
    }

    @Override
    protected int getThumbSize() {
        // Returns 0 before the adapter exists or after releaseResources has dropped it.
        return adapter != null ? adapter.thumbSize : 0;
    }

    private void updateMaxVisibleIndex(int newValue) {
        // Keeps the maximum only, e.g. scroll callbacks reporting 5, 9 and 7 leave 9.
        if (newValue > maxVisibleIndex) {
            maxVisibleIndex = newValue;
        }
    }

    private void initLoadingBar(View rootView) {
        ProgressBar progress = rootView.findViewById(R.id.loading_more_progress);
        ColorStateList colorStateList = ColorStateList.valueOf(
                rootView.getResources().getColor(R.color.colorPink));
        // Tinting needs API 21 or later; older devices keep the default bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progress.setIndeterminateTintList(colorStateList);
        }
        // setLoadingVisible reads this field, so it must be set before any load starts.
        loadingBar = progress;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLoadingBar(view);
        adapter = new DailyAdapter(getContext());
        // The wrapper puts one header before the adapter's rows, so wrapper position p shows
        // adapter item p - 1.
        wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        adapter.setClaimListener(this);
        wrapperAdapter.addHeaderView(DailyTitleHeader.create(view.getContext(), R.string.pbn_title_daily));
        layoutManager = new GridLayoutManager(getActivity(), 2);
        views.recyclerView.setLayoutManager(layoutManager);
        // Raises the recycled-view cap to 16 for this view type id.
        views.recyclerView.getRecycledViewPool().setMaxRecycledViews(1073741823, 16);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setMoveDuration(450);
        views.recyclerView.setItemAnimator(itemAnimator);
        views.recyclerView.setAdapter(wrapperAdapter);
        // Same cap of 16 for a second view type id.
        views.recyclerView.getRecycledViewPool().setMaxRecycledViews(1073741826, 16);

        // Maps wrapper positions onto the two-column grid: the header at 0 spans both columns;
        // other positions look up adapter item p - 1, where types 3 and 4 take one column and type
        // 2 or any other type takes both. E.g. position 5 with adapter item 4 of type 3 gets span
        // 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (hasHeader && position + 1 == wrapperAdapter.getItemCount()) {
                    return 2;
                }
                int pos = position;
                if (pos == 0) {
                    return 2;
                } else {
                    int type = adapter.getItemViewType(pos - 1);
                    if (type == 3) {
                        return 1;
                    } else if (type == 2) {
                        return 2;
                    } else if (type == 4) {
                        return 1;
                    }
                    return 2;
                }
            }
        });
        views.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Returns a wrapper position, header included, and it is recorded before the
                // loading checks so the maximum is tracked even while a page is loading.
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                updateMaxVisibleIndex(lastVisibleItem);
                if (galleryLoader.isLoading()) {
                    return;
                }
                if (galleryLoader.isReachedEnd()) {
                    return;
                }
                int totalItemCount = layoutManager.getItemCount();
                // Fires when the final item is fully visible, e.g. 21 items with last visible
                // position 20; the load is posted so it runs outside the scroll callback.
                if (lastVisibleItem + 1 >= totalItemCount) {
                    handler.post(() -> loadMore());
                }
            }

            private void loadMore() {
                loadNextPage();

            }
        });
        // Marked ready before the load check so a later onResult can also start loading.
        viewReady = true;
        views.overlayLayout.setVisibility(View.INVISIBLE);
        // Shows contentLayout and hides overlayLayout until data or an error arrives.
        setContentVisible(true);
        // Loads here only if primary status was already known; otherwise onResult starts the load
        // once this tab becomes primary.
        if (isPrimary && !dataLoaded) {
            loadInitialPage();
        }

        runPendingAction();
        // A sync or user change only flags a refresh for the next onResume, while a deleted user
        // reloads at once; unregistered in onDestroyView.
        dataSync = new CloudUserReceiver(getActivity()) {
            @Override
            protected void onSyncDone() {
                pendingRefresh = true;
            }

            @Override
            protected void onUserChanged(String uid) {
                pendingRefresh = true;
            }

            @Override
            protected void onUserDeleted() {
                refreshFeed();
            }
        };
        dataSync.register();
    }

    private void runPendingAction() {
        // On each image change, finds the first plain ImageItem with that id (the claim slot is
        // not searched), maybe plays the color animation, updates the entity's status and local
        // path, and redraws that row.
        dataObserver = new ImgChangeBroadcaster(getActivity()) {
            @Override
            protected void onImgChanged(String id, int changeType, String filePath) {

                List<DailyListItem> itemList = adapter.getItems();
                for (int i = 0; i < itemList.size(); i++) {
                    DailyListItem temp = itemList.get(i);

                    if (temp instanceof ImageItem && ((ImageItem) temp).entity.getId().equals(id)) {
                        // When the transition animator's pending tag equals this id and the tab is
                        // primary, the animation plays now if resumed, or is stored in the
                        // inherited pendingAction to run later.
                        if (id.equals(TransitionAnimator.getInstance().takePendingTag(false))
                                && isPrimary) {
                            if (isResumed()) {
                                playColorMatrixAnimation();
                                pendingAction = null;
                            } else {
                                pendingAction = () -> {
                                    playWhenVisible();
                                };
                            }
                        }
                        applyClaimReward(((ImageItem) temp).entity, changeType);
                        ((ImageItem) temp).entity.setLocalPath(filePath);
                        // i indexes the adapter list, which matches what the adapter notifies.
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            private void playWhenVisible() {
                playColorMatrixAnimation();
            }
        };
        dataObserver.register();
    }

    /**
     * changeType 3 clears the source and sets status 0, and changeType 2 sets status 2; any other
     * value leaves the entity unchanged.
     */
    private static void applyClaimReward(ImgEntity entity, int changeType) {
        if (changeType == 3) {
            entity.setSource(null);
            entity.setStatus(0);
        } else if (changeType == 2) {
            entity.setStatus(2);
        }
    }

    private void loadNextPage() {
        // Does nothing while a page is loading or after the last page; otherwise shows the bar and
        // asks for the next page without reset, e.g. after page 2 it requests page 3.
        if (galleryLoader.isLoading()) {
        } else if (galleryLoader.isReachedEnd()) {
        } else {
            setLoadingVisible(true);
            int page = galleryLoader.getPage();
            requestPage(page + 1, false, false);
        }
    }

    /**
     * The argument means show the bar; returns early with no activity or when the bar is already
     * in that state, where only INVISIBLE counts as hidden.
     */
    private void setLoadingVisible(boolean isLoadMore) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        boolean isCurrentVisible = loadingBar.getVisibility() != View.INVISIBLE;
        if (isLoadMore == isCurrentVisible) {
            return;
        }
        loadingBar.setVisibility(isLoadMore ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what onViewCreated and the loaders set up: both receivers registered there are
        // unregistered, the bonus subscription is disposed, and the loader request is cancelled.
        viewReady = false;
        dataObserver.unregister();
        dataSync.unregister();
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        if (galleryLoader != null) {
            galleryLoader.cancelRequest();
        }
        // Cancel the ongoing Animations
        for (Cancellable animation : animations) {
            animation.cancel();
        }
        animations.clear();
    }

    @Override
    public void onResult(boolean isSetPrimary) {
        Logger.debug(TAG, "onSetPrimary " + isSetPrimary);
        this.isPrimary = isSetPrimary;
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }

        if (isSetPrimary) {
            // Marks the reward state claimed and selects tab 1 without the extra state flag.
            showDailyTab();
            PbnAnalyze.DailyScreen.logShow();
            if (!analyticsStarted) {
                analyticsStarted = true;
                ShowRateAnalyze.startDailyLoad();
            }
        } else {
            if (analyticsStarted) {
                analyticsStarted = false;
                ShowRateAnalyze.stopDailyLoad();
            }
            onDailyHidden();
        }

        // loadInitialPage does nothing once dataLoaded is set, so repeated primary calls do not
        // reload.
        if (isSetPrimary && viewReady) {
            loadInitialPage();
        }
        // The overlay is toggled only when the main page has at least four tabs.
        if (viewReady && views != null && MainPageTabItems.getCount() >= 4) {
            views.overlayLayout.setVisibility(isSetPrimary ? View.VISIBLE : View.GONE);
        }
        // Before the first load the watcher is left to onResume and onPause; after it, primary
        // changes register or unregister it.
        if (dataLoaded) {
            if (isSetPrimary) {
                if (pageController != null) {
                    pageController.checkDateChanged();
                    pageController.notifyTime();
                    pageController.register();
                }
            } else {
                if (pageController != null) {
                    pageController.unregister();
                }
            }
        }
    }

    private void showDailyTab() {
        // The cast requires the host activity to be MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        DailyRewardState.setClaimed(true);
        activity.selectTabWithState(1, false);
    }

    private void loadInitialPage() {
        // dataLoaded becomes false when no category exists; requestPage then returns early and a
        // later call can retry.
        if (!dataLoaded) {
            category = CategoryRepository.getInstance().getDefaultCategory();
            setContentVisible(true);

            dataLoaded = category != null;
            requestPage(0, true, false);
        }
    }

    /**
     * contentLayout and overlayLayout are always set to opposite visibility here.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            views.contentLayout.setVisibility(View.VISIBLE);
            views.overlayLayout.setVisibility(View.GONE);
        } else {
            views.contentLayout.setVisibility(View.GONE);
            views.overlayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Showing builds the retry view lazily and attaches it to retryLayout; hiding detaches it and
     * shows the overlay again. Returns early without an activity.
     */
    private void setRetryVisible(boolean b) {
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (b) {
            if (retryView == null) {
                // A full-size FrameLayout wrapping view_try_again centered, built once and then
                // reused.
                FrameLayout vg = new FrameLayout(getActivity());
                vg.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                View controlView = LayoutInflater.from(getContext()).inflate(R.layout.view_try_again, views.retryLayout, false);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                vg.addView(controlView, params);
                retryView = vg;
            }
            // The parent check keeps it from being added twice; typeface and click listener are
            // applied on each attach.
            if (retryView.getParent() == null && views.retryLayout != null) {
                applyTypeface((TextView) retryView.findViewById(R.id.tv_retry_tips));
                retryView.findViewById(R.id.btn_try_again).setOnClickListener(v -> onRetryClicked(v));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                views.retryLayout.addView(retryView, params);
            }
            if (views.overlayLayout != null) {
                views.overlayLayout.setVisibility(View.GONE);
            }
        } else {
            if (retryView != null && retryView.getParent() != null && views.retryLayout != null) {
                views.retryLayout.removeView(retryView);
            }
            if (views.overlayLayout != null) {
                views.overlayLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    private void onRetryClicked(View v) {
        retryLoad();
    }

    /**
     * Hides the retry view, shows the content layout and reloads page 0 with a reset.
     */
    private void retryLoad() {
        setRetryVisible(false);
        setContentVisible(true);
        requestPage(0, true, true);
    }

    @Override
    public void onDestroy() {
        // Stops the watcher, cancels the loader and unregisters the broadcast receiver, the last
        // only while an activity is still attached.
        super.onDestroy();
        if (pageController != null) {
            pageController.stop();
        }
        if (galleryLoader != null) {
            galleryLoader.cancelRequest();
        }
        if (broadcastManager != null) {
            if (getActivity() != null && !isDetached()) {
                broadcastManager.unregisterReceiver(receiver);
            }
        }
    }

    /**
     * Routes the failure through handler so the views change on the handler's thread.
     */
    private void postLoadResult(boolean reset) {
        handler.post(() -> {
            showEmptyState(reset);
        });
    }

    /**
     * Hides the content layout and the loading bar; the retry view appears only when a reset load
     * failed, while a failed later page just stops the bar.
     */
    private void showEmptyState(boolean reset) {
        setContentVisible(false);
        setLoadingVisible(false);
        if (reset) {
            setRetryVisible(true);
        }
    }

    /**
     * A null or empty result is handled as a failure. Each image becomes an ImageItem whose
     * timestamp is the active-days start plus dayIndex days, e.g. dayIndex 3 gives start +
     * 259,200,000 ms; progress is that day of the month and selected marks today's index.
     */
    private void handleLoadedImages(List<ImgEntityAccessProxy> images, boolean isEnd, boolean reset) {

        if (images == null || images.isEmpty()) {
            postLoadResult(reset);
            return;
        }
        // Built on the loader's callback thread and handed to applyImageList through handler.
        List<ImageItem> imageItems = new LinkedList<>();
        long timeStampStart = ActiveDays.getStartTime();

        boolean dailyClaimed = DailyRewardState.isClaimedToday();
        int calculate_day = ActiveDays.getCurrentDay();
        DailyClaimItem dailyClaimItem = null;
        // One Calendar is reused to read the day of month for every item.
        Calendar instance = Calendar.getInstance();

        for (int i = 0; i < images.size(); i++) {
            ImgEntity imgEntity = images.get(i);
            ImageItem item = new ImageItem();
            item.entity = imgEntity;
            long timestamp = timeStampStart + imgEntity.getDayIndex() * DateUtils.DAY_IN_MILLIS;

            item.selected = imgEntity.getDayIndex() == calculate_day;
            item.timestamp = timestamp;

            instance.setTimeInMillis(timestamp);
            item.progress = instance.get(Calendar.DAY_OF_MONTH);
            // While the loader is on page 0 and today is unclaimed, the first image goes into the
            // claim slot instead of the list.
            if (i == 0 && galleryLoader.getPage() == 0 && !dailyClaimed) {
                dailyClaimItem = new DailyClaimItem();
                dailyClaimItem.imageItem = item;
                dailyClaimItem.visible = true;
                dailyClaimItem.claimed = false;
                continue;
            }

            imageItems.add(item);
        }
        // Effectively final copy needed by the lambda.
        DailyClaimItem finalDailyClaimItem = dailyClaimItem;

        handler.post(() -> applyImageList(reset, imageItems, dailyClaimed, finalDailyClaimItem));
    }

    /**
     * Drops the result once releaseResources has nulled the adapter. It calls
     * setContentVisible(false) and then removes the retry view.
     */
    private void applyImageList(boolean reset, List imageItems, boolean dailyClaimed, DailyClaimItem dailyClaimItem) {
        if (adapter == null) {
            return;
        }
        setContentVisible(false);
        setRetryVisible(false);
        // Appending notifies only the new range, measured from the adapter's own count, e.g. 20
        // items before and 30 after gives notifyItemRangeInserted(20, 10).
        if (!reset) {
            setLoadingVisible(false);

            Logger.debug(TAG, "insert " + imageItems.size());
            int insertStart = adapter.getItemCount();
            adapter.addItems(imageItems);
            int insertCount = adapter.getItemCount() - insertStart;

            adapter.notifyItemRangeInserted(insertStart, insertCount);

        } else {
            // A reset replaces every item. If unclaimed, the claim slot built from the first image
            // is added; if claimed, an invisible placeholder slot is added and the bonus stream is
            // opened to fill it.
            adapter.clearItems();
            adapter.addItems(imageItems);
            if (!dailyClaimed) {
                adapter.addClaimItem(dailyClaimItem);
                adapter.notifyDataSetChanged();
            } else {
                DailyClaimItem claimItem = new DailyClaimItem();
                claimItem.claimed = false;
                claimItem.visible = false;
                claimItem.imageItem = null;
                adapter.addClaimItem(claimItem);
                adapter.notifyDataSetChanged();
                subscribeDailyFeed();
            }
        }
    }

    /**
     * With no category, only hides the bar. Otherwise it first disposes any bonus subscription.
     */
    private void requestPage(int page, boolean reset, boolean fullNet) {
        if (category == null) {
            setLoadingVisible(false);
            return;
        }
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(getContext());
        // A reset fixes the feed choice for later pages: reset offline sets useDefaultFeed true so
        // later pages load even offline; reset online sets it false, so a later page requested
        // offline just hides the bar.
        if (reset) {
            useDefaultFeed = !hasNetwork;
        } else if (!useDefaultFeed && !hasNetwork) {
            setLoadingVisible(false);
            return;
        }
        galleryLoader.loadData(category.getId(), page, reset, useDefaultFeed, false);
    }

    @Override
    protected void clearPendingAction(ImgEntity entity) {
        onDailyHidden();
        ActionEntity actionEntity = new ActionEntity();
        actionEntity.setType(5);
        actionEntity.setTime(System.currentTimeMillis());
        // Subscribed with no handlers, so the result and any error are not observed here.
        ColorImageRepo.getInstance().insertClassify(actionEntity).subscribe();

        // Needs a scroll callback to have reported a position beyond 0; with -1 or 0 nothing is
        // reported.
        if (maxVisibleIndex > 0) {
            int dailyShowNumber = adapter.countUpTo(maxVisibleIndex);
            ShowRateAnalyze.beginShow(entity.getId(), ShowRateAnalyze.ShowFrom.DAILY, dailyShowNumber);
        }
    }

    @Override
    public void refresh() {
        // Refreshing this tab only scrolls back to the top.
        views.recyclerView.smoothScrollToPosition(0);
    }

    @Override
    protected void onTabVisible(int position) {
        // The position is passed to the adapter unchanged.
        adapter.notifyItemChanged(position);
    }

    /**
     * Takes the pending tag, searches the visible range for the ImageItem with that id, and reads
     * the holder at the matching wrapper position.
     */
    private void playColorMatrixAnimation() {
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }

        if (layoutManager == null) {
            return;
        }
        // These are wrapper positions used directly as adapter indexes, and the loop is also
        // bounded by the adapter's item count.
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();

        if (start == RecyclerView.NO_POSITION || end == RecyclerView.NO_POSITION) {
            return;
        }

        if (end > adapter.getItemCount()) {
            return;
        }

        DailyFooterHolder holder = null;
        String id = TransitionAnimator.getInstance().takePendingTag(true);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // i indexes the adapter list, so the holder is looked up at i + 1 because of the header.
        for (int i = start; i <= end && i < adapter.getItemCount(); i++) {
            DailyListItem item = adapter.getItems().get(i);
            if (item instanceof ImageItem && id.equals(((ImageItem) item).entity.getId())) {
                Logger.debug(TAG, "startColorMatrixAnimation id:" + id);
                //header
                holder = (DailyFooterHolder) views.recyclerView.findViewHolderForAdapterPosition(i + 1);
                break;
            }
        }
        if (holder == null) {
            return;
        }
        createFlyAnimation(holder.targetView, holder.coverView);


    }

    @Override
    public void onItemClick(int position, ImageItem item, ImageView coverView, Object extra) {
        openDirect(position, item.entity, coverView, extra, "Daily");
    }

    @Override
    protected void openDirect(int position, ImgEntity pic, ImageView coverView, Object extra, String src) {
        // Ignores clicks within 1000 ms of the last accepted one; e.g. accepted at 10,000, then
        // 10,600 is ignored and 11,200 is accepted. Only accepted clicks move lastClickTime.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return;
        }
        lastClickTime = now;
        PbnAnalyze.DailyScreen.clickPic();

        // Sets the lock state to 0 before opening.
        pic.setLockState(0);
        PicAnalyzer.getInstance().queueRate(pic.getId(), PbnAnalyze.PicShowRate.Type.CLICK_UNLOCK, PbnAnalyze.PicShowRate.From.DailyPic);

        super.openDirect(position, pic, coverView, extra, src);
    }

    /**
     * Reads the gift holder at wrapper position 1 and a list holder at position 3; a null or
     * mismatched holder throws, is caught, and returns false so ClaimAnimTask can undo the claim.
     * On success a snapshot flies to the target and then fades.
     */
    private boolean playFlyAnimation() {
        try {
            //header
            DailyGiftHolder dailyGiftHolder = (DailyGiftHolder) views.recyclerView.findViewHolderForAdapterPosition(1);
            DailyFooterHolder backHolder = (DailyFooterHolder) views.recyclerView.findViewHolderForAdapterPosition(3);
            ImageView giftImage = dailyGiftHolder.image;
            ImageView targetView = backHolder.targetView;
            animView = createFlyImageView(giftImage);
            AnimationSet flyAnimation = createFlyAnimation(giftImage, targetView);
            flyAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Skips the fade once the fragment is detached or being removed.
                    if (isDetached() || isRemoving()) {
                        return;
                    }
                    AlphaAnimation alphaAnimation = createFadeOutAnimation(animView);
                    animView.clearAnimation();
                    animView.startAnimation(alphaAnimation);
                    // Registered so onDestroyView and a failed claim can cancel it.
                    animations.add(alphaAnimation::cancel);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animView.clearAnimation();
            animView.startAnimation(flyAnimation);
            animations.add(flyAnimation::cancel);

            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Fades from 1.0 to 0.2 alpha over 500 ms and keeps the end state; on end it removes the view
     * from the overlay and recycles the bitmap field, which createFlyImageView must have set.
     */
    private AlphaAnimation createFadeOutAnimation(View view) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.2f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isDetached() || isRemoving()) {
                    return;
                }
                views.overlayLayout.removeView(view);
                animView.setImageDrawable(null);
                CrashReporter.addEvent("[BitmapRef] recycle daily animate bitmap: " + bitmap);
                bitmap.recycle();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return animation;
    }

    /**
     * Moves fromView's top-left corner onto toView's and scales it to toView's size over 450 ms.
     * E.g. from (100,400) at 200x200 to (300,900) at 100x150 gives a translation of (200,500) and
     * scales of 0.5 and 0.75; the pivot is the top-left corner.
     */
    private static AnimationSet createFlyAnimation(View fromView, View toView) {
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        fromView.getLocationInWindow(fromLocation);
        toView.getLocationInWindow(toLocation);
        toLocation[0] -= fromLocation[0];
        toLocation[1] -= fromLocation[1];
        float scaleX = toView.getWidth() * 1.0f / fromView.getWidth();
        float scaleY = toView.getHeight() * 1.0f / fromView.getHeight();

        float[] scale = new float[]{scaleX, scaleY};
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, scale[0], 1f, scale[1],
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toLocation[0],
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toLocation[1]);
        translateAnimation.setInterpolator(new AccelerateInterpolator(1.5F));
        scaleAnimation.setInterpolator(new AccelerateInterpolator(1.5F));
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        // fillAfter keeps the moved, scaled image in place after the animation ends.
        animationSet.setFillAfter(true);
        animationSet.setDuration(450);
        return animationSet;
    }

    /**
     * Snapshot made by createFlyImageView and recycled when the fade finishes.
     */
    Bitmap bitmap;

    /**
     * Captures the view as a bitmap and adds an ImageView holding it to overlayLayout, placing it
     * with margins equal to the view's window location.
     */
    private ImageView createFlyImageView(View view) {
        int[] fromLocation = new int[2];
        view.getLocationInWindow(fromLocation);
        ImageView imageView = new ImageView(App.getInstance());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        bitmap = BitmapUtil.captureView(view, App.getInstance().getResources().getDimensionPixelSize(R.dimen.s20));
        imageView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(fromLocation[0], fromLocation[1], 0, 0);
        views.overlayLayout.addView(imageView, params);
        return imageView;
    }

    /**
     * The previous task stays posted but does nothing once its flag is set; the new task runs 1800
     * ms later.
     */
    private void scheduleClaimTask(ImageItem item) {
        if (pendingAnim != null) {
            pendingAnim.cancel();
        }
        pendingAnim = new ClaimAnimTask(item);
        handler.postDelayed(pendingAnim, 1800);
    }

    @Override
    public void onClaim(boolean shouldAnimate, boolean alreadyClaimed, ImageItem item, DailyGiftHolder giftHolder) {
        if (isDetached()) {
            return;
        }
        if (shouldAnimate && !alreadyClaimed) {
            if (!giftHolder.isImageLoaded()) {
                Logger.debug(TAG, "not ready");
                return;
            }

            Cancellable img = giftHolder.showHiddenImage();
            animations.add(img);

            DailyClaimItem dailyClaimItem = adapter.getClaimItem();
            if (dailyClaimItem == null) {
                return;
            }
            views.recyclerView.smoothScrollToPosition(0);

            dailyClaimItem.claimed = true;
            // The claim slot sits at adapter index 0.
            adapter.notifyItemChanged(0);

            handler.postDelayed(() -> {
                scheduleAnimation(giftHolder);
            }, 100);

            scheduleClaimTask(item);

            PbnAnalyze.DailyScreen.clickGift(false);
        } else {
            PbnAnalyze.DailyScreen.clickGift(true);
            if (shouldAnimate) {
                Logger.info(TAG, "repeat claim today daily");
            } else {
                if (alreadyClaimed) {
                    Logger.warn(TAG, "tomorrow daily is claimed???");
                } else {
                    Logger.info(TAG, "tomorrow can not claim!");
                }
            }
        }
    }

    /**
     * Does nothing once detached; otherwise tracks the fade handle.
     */
    private void scheduleAnimation(DailyGiftHolder giftHolder) {
        if (!isDetached()) {
            Cancellable cancellable = giftHolder.fadeOutLarge();
            animations.add(cancellable);
        }
    }

    /**
     * A valid response with an image builds a claim slot the same way handleLoadedImages builds
     * items. It is inserted when today is claimed and no slot exists; otherwise it fills an
     * existing invisible slot. With no image, an existing slot is marked empty.
     */
    private void handleDailyResponse(RemoteBonusResponse data) {
        if (isDetached() || adapter == null) {
            return;
        }
        ImgEntity entity = null;
        if (data != null && data.isValid()) {
            entity = data.getData().getImage();
        }

        if (entity != null) {
            DailyClaimItem dailyClaimItem = new DailyClaimItem();
            dailyClaimItem.visible = false;
            dailyClaimItem.claimed = false;

            ImageItem imageItem = new ImageItem();
            imageItem.entity = entity;
            // 86400000 ms is one day, the same step handleLoadedImages uses.
            long timestamp = ActiveDays.getStartTime() + entity.getDayIndex() * 86400000L;

            imageItem.selected = entity.getDayIndex() == ActiveDays.getCurrentDay();
            imageItem.timestamp = timestamp;

            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(timestamp);
            imageItem.progress = instance.get(Calendar.DAY_OF_MONTH);

            dailyClaimItem.imageItem = imageItem;

            // An inserted slot keeps visible false, like the filled one in the other branch.
            if (DailyRewardState.isClaimedToday() && adapter.getClaimItem() == null) {
                adapter.addClaimItem(dailyClaimItem);
                adapter.notifyItemInserted(0);
                views.recyclerView.smoothScrollToPosition(0);

            } else {
                DailyClaimItem claimItem = adapter.getClaimItem();
                if (claimItem != null && !claimItem.visible) {
                    claimItem.empty = false;
                    claimItem.imageItem = imageItem;
                    claimItem.claimed = false;
                    adapter.notifyItemChanged(0);
                }
            }

        } else {
            DailyClaimItem claimItem = adapter.getClaimItem();
            if (claimItem != null) {
                claimItem.imageItem = null;
                claimItem.visible = false;
                claimItem.claimed = false;
                claimItem.empty = true;

                adapter.notifyItemChanged(0);
            }
        }
        // Countdown values are pushed again 1500 ms later, unless the fragment has been detached.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }

                if (pageController != null) {
                    pageController.notifyTime();
                }
            }
        }, 1500);
    }

    /**
     * Disposes the previous subscription and cancels the loader, then fetches on the io scheduler
     * and delivers on the main thread; values go to handleDailyResponse, and errors only refresh
     * the countdown.
     */
    private void subscribeDailyFeed() {
        if (isDetached()) {
            return;
        }
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        if (galleryLoader != null) {
            galleryLoader.cancelRequest();
        }
        ColorImageRepo.getInstance().observeBonusRemote()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RemoteBonusResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored right away so page requests, resubscriptions and onDestroyView
                        // can dispose it.
                        requestDisposable = d;
                    }

                    @Override
                    public void onNext(RemoteBonusResponse data) {
                        handleResponse(data);
                    }

                    private void handleResponse(RemoteBonusResponse data) {
                        handleDailyResponse(data);
                    }

                    @Override
                    public void onError(Throwable e) {
                        onNetworkError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The watcher's values are forwarded only while an adapter and a claim slot exist.
     */
    private void notifyRangeUpdated(int nextClaimMin, int nextUpdateDateMin, int isInfinite) {
        if (adapter == null) {
            return;
        }
        if (adapter.getClaimItem() == null) {
            return;
        }
        adapter.updateRange(nextClaimMin, nextUpdateDateMin, isInfinite);
    }

    /**
     * Hides the retry view, shows the content layout and reloads page 0 with a reset.
     */
    private void refreshFeed() {
        if (isDetached()) {
            return;
        }
        setRetryVisible(false);
        setContentVisible(true);
        requestPage(0, true, false);
    }

    /**
     * Recycles view holders within four positions of the visible range, then clears the list and
     * drops the adapter so later calls return at once. Any exception is swallowed. E.g. visible 10
     * to 15 recycles 6 to 19, capped by the item count.
     */
    @Override
    protected void releaseResources() {
        if (adapter == null) {
            return;
        }
        if (layoutManager == null) {
            return;
        }
        try {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (firstVisibleItemPosition == RecyclerView.NO_POSITION
                    || lastVisibleItemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            if (lastVisibleItemPosition > adapter.getItemCount()) {
                return;
            }
            int offset = 4;
            int start = Math.max(0, firstVisibleItemPosition - offset);
            int end = Math.min(adapter.getItemCount(), lastVisibleItemPosition + offset);
            // end is inclusive and may equal the item count.
            for (int i = start; i <= end; i++) {
                RecyclerView.ViewHolder viewHolder = views.recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof DailyViewHolder) {
                    ((DailyViewHolder) viewHolder).recycle();
                }
            }
            // The list is cleared without a notify; nulling the adapter makes applyImageList,
            // getThumbSize and notifyRangeUpdated skip their work.
            adapter.getItems().clear();
            adapter = null;
        } catch (Exception exception) {
        }
    }

    private void onDailyHidden() {
        //no op here.
    }

    @Override
    protected String getSourceTag(String from) {
        // Always returns "Daily", whatever the argument.
        return "Daily";
    }

    /**
     * On a bonus stream error, only the countdown is refreshed, unless the fragment is detached.
     */
    private void onNetworkError() {
        if (isDetached()) {
            return;
        }
        if (pageController != null) {
            pageController.notifyTime();
        }
    }

    /**
     * Runs the claim in three timed stages: the fly animation and claim at 1800 ms after the tap,
     * re-enabling the gift 500 ms later, and reopening the bonus stream 800 ms after that. Each
     * stage checks cancelled and detachment, so cancel stops the chain without removing posted
     * callbacks.
     */
    private class ClaimAnimTask implements Runnable {
        ImageItem item;
        boolean cancelled;

        ClaimAnimTask(ImageItem item) {
            this.item = item;
        }

        void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled || isDetached()) {
                return;
            }
            // If the fly cannot play, the claim is undone: all animations are cancelled, the slot
            // is marked unclaimed, the gift views are restored, and the whole list is redrawn.
            boolean didPlay = playFlyAnimation();
            if (!didPlay) {
                DailyClaimItem claimItem = adapter.getClaimItem();
                if (claimItem != null) {
                    for (Cancellable animation : animations) {
                        animation.cancel();
                    }
                    animations.clear();
                    claimItem.claimed = false;

                    DailyGiftHolder giftHolder = adapter.getGiftHolder();
                    if (giftHolder != null) {
                        giftHolder.giftLarge.setVisibility(View.VISIBLE);
                        giftHolder.hiddenImage.setVisibility(View.INVISIBLE);
                        giftHolder.image.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // The gift holder is disabled while both stage runnables run in order on this thread;
            // finishAnimation enables it again.
            adapter.getGiftHolder().disabled = true;

            adapter.stageOne(item).run();
            adapter.stageTwo(item).run();

            // Marks the reward claimed for today before the adapter finishes the claim.
            DailyRewardState.markClaimedToday(true);
            adapter.finishClaim();

            handler.postDelayed(() -> finishAnimation(), 500);
        }

        private void finishAnimation() {
            if (cancelled || isDetached()) {
                return;
            }
            adapter.getGiftHolder().disabled = false;
            // The adapter's pending animation, if any, is tracked so onDestroyView can cancel it.
            Cancellable pending = adapter.getPendingCancellable();
            if (pending != null) {
                animations.add(pending);
            }
            handler.postDelayed(() -> refreshAfterClaim(), 800);
        }

        private void refreshAfterClaim() {
            if (cancelled || isDetached()) {
                return;
            }
            // Fetches bonus data again to fill the claim slot.
            subscribeDailyFeed();
        }
    }
}
