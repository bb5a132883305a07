/*
 * Shows one category's images as a two-column paged grid inside a main-page tab, fetching pages
 * through a GalleryLoader whose callbacks are re-posted onto the fragment's handler before they
 * touch the adapter. The first load waits until the view exists and onResult has reported the tab
 * as primary; either path then calls refresh2, which loads page 0, and scrolling to the last row
 * fetches the next page while a full-width footer spinner is shown. Local broadcasts and the
 * image-change, setting and account observers either patch single rows or set needRefresh, which
 * onResume applies by clearing the list and reloading. Empty and retry views are overlaid on the
 * list container, depending on whether a failed refresh began offline.
 */
package com.minovex.business.library.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.debug.log.Logger;
import com.minovex.account.listener.CloudUserReceiver;
import com.minovex.analyze.FirstUserTracker;
import com.minovex.analyze.ListRequestAnalyze;
import com.minovex.analyze.ShowRateAnalyze;
import com.minovex.business.animation.TransitionAnimator;
import com.minovex.business.color.draw.ColorPageLauncher;
import com.minovex.business.main.MainTabFragment;
import com.minovex.business.setting.SettingManager;
import com.minovex.business.setting.SettingsPrefs;
import com.minovex.business.stats.RateUsManager;
import com.minovex.common.base.BooleanCallback;
import com.minovex.common.util.DeviceUtils;
import com.minovex.common.widget.LoadingViewFactory;
import com.minovex.common.widget.SlowItemAnimator;
import com.minovex.data.db.entities.ActionEntity;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ColoringRecord;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.observer.ImgChangeBroadcaster;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.data.repository.ConfigIds;
import com.minovex.library.base.NetworkUtils;
import com.minovex.library.base.StringUtils;
import com.tapgames.coloringtap.R;

import java.util.Iterator;
import java.util.List;

/**
 * 图库界面
 */
public class LibraryGalleryFragment extends MainTabFragment implements BooleanCallback {
    private static final String TAG = "LibraryGalleryFragment";

    /**
     * Needed by initViews and loadPage. It comes from the "data" argument or, failing that, from
     * saved state; while it is null, loadPage returns without requesting anything.
     */
    protected CategoryEntity category; // 当前看到的分类
    protected GalleryLoader loader;
    protected GalleryAdapter adapter;
    /**
     * Time in milliseconds of the last accepted item click; onItemClick ignores any click within
     * 1000 ms of it.
     */
    private long lastClickTime;

    private View progressBar;
    private RecyclerView recyclerView;
    private FrameLayout recyclerContainer;
    // 列表底部添加footer需要用到
    private com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter headerAdapter;
    private GridLayoutManager layoutManager;
    private View loadingView;
    private View emptyView;
    private View retryView;
    /**
     * Challenge banner over the list: attached in onViewCreated, refreshed in onResume and after a
     * refresh load, timers cancelled in onPause, detached in onDestroyView.
     */
    private LibraryChallengeBanner presenter;

    /**
     * Read from the "from_type" argument and passed to the adapter; the value 2 makes
     * getSavedPosition return lastVisiblePosition unconditionally.
     */
    private int fromType;
    private BroadcastReceiver noAdReceiver;

    /**
     * Also passed to the banner; the value 0 puts the loader into daily-gallery mode.
     */
    private int index = -1; // 所处的tab的位置

    private boolean viewCreated; // 是否创建完view
    /**
     * Last value received by onResult; together with viewCreated it decides when the first load
     * starts.
     */
    private boolean primary;
    private boolean dataLoaded; // 是否已经开始加载数据
    /**
     * Re-read from SettingsPrefs on every refresh load. While true, loads go through
     * ArtworkFilter, and image-change state 2 removes the row instead of updating it.
     */
    private boolean settingHidden;
    private boolean footerShown; // 列表底部有没有刚需菊花
    /**
     * Captured at the start of each refresh; later page loads are skipped if that refresh started
     * online and the network has since gone.
     */
    private boolean offlineMode;
    /**
     * Set by broadcasts and observers, and consumed by onResume only once data has been loaded.
     */
    private boolean needRefresh;
    private boolean hasData = false;

    private int retryCount = 0;
    /**
     * Ensures the list-end report in retryLoad is sent at most once per fragment instance.
     */
    private boolean listAnalyzed = false;

    private LocalBroadcastManager broadcastManager;

    private ImgChangeBroadcaster myWorkObserver;
    private SettingManager.SettingObserver settingObserver;
    private CloudUserReceiver accountObserver;

    /**
     * Whichever of this call and onViewCreated comes last starts the first load; dataLoaded keeps
     * repeated primary signals from reloading.
     */
    @Override
    public void onResult(boolean isPrimary) {
        Logger.log(TAG, "onSetPrimary " + isPrimary + " mCategory=" + category);
        primary = isPrimary;
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }
        if (viewCreated && category != null && isPrimary && !dataLoaded) {
            refresh2();
        }
    }

    /**
     * dataLoaded is set before the request so that other triggers do not start a second one. The
     * full-screen progress is shown, the empty view and footer are hidden, and page 0 is requested
     * as a refresh without diagnosis.
     */
    private void refresh2() {
        dataLoaded = true;
        setProgressVisible(true);
        setEmptyVisible(false);
        setFooterVisible(false);
        loadPage(0, true,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            category = args.getParcelable("data");
            index = args.getInt("index", -1);
            fromType = args.getInt("from_type");
        }
        if (category == null && savedInstanceState != null) {
            category = savedInstanceState.getParcelable("data");
            index = savedInstanceState.getInt("index", -1);
        }

        // Only the first tab is treated as the daily gallery.
        boolean isDailyGallery = index == 0;
        // Both callbacks forward to fragment methods that post the work onto handler before they
        // touch any views.
        loader = new GalleryLoader(isDailyGallery) {
            @Override
            protected void onDataLoaded(List<ImgEntityAccessProxy> dataList, boolean refresh,
                                        boolean offline) {
                LibraryGalleryFragment.this.onDataLoaded(dataList, refresh, offline);
            }

            @Override
            protected void onLoadFailed(boolean refresh) {
                LibraryGalleryFragment.this.onLoadStateChanged(refresh);
            }
        };
        presenter = new LibraryChallengeBanner(index, category, handler);

        FragmentActivity activity = getActivity();
        // Receivers are registered only when an activity is attached; onDestroyView unregisters
        // under a matching activity check.
        if (activity != null) {
            broadcastManager = LocalBroadcastManager.getInstance(activity);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("renewStepOkey");
            intentFilter.addAction("no_ad_buy_success");
            noAdReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The image id arrives in "key_imgid", and only the first row with that id is
                    // redrawn. Nothing happens when the adapter does not exist yet or the id is
                    // empty.
                    if ("renewStepOkey".equals(intent.getAction())) {
                        if (adapter != null) {
                            String imgId = intent.getStringExtra("key_imgid");
                            if (!TextUtils.isEmpty(imgId)) {
                                List<GalleryItem> items = adapter.getItems();

                                for (int i = 0; i < items.size(); i++) {
                                    GalleryItem mItem = items.get(i);
                                    if (TextUtils.equals(mItem.img.getId(), imgId)) {
                                        adapter.notifyItemChanged(i);
                                        return;
                                    }
                                }
                            }
                        }
                    } else if ("no_ad_buy_success".equals(intent.getAction())) {
                        // Buying no-ads does not redraw anything now; the list is reloaded on the
                        // next onResume.
                        needRefresh = true;
                    }
                }
            };
            broadcastManager.registerReceiver(noAdReceiver, intentFilter);
        }
        ColorPageLauncher.getInstance().setExtra(this);
    }

    /**
     * For this tab, a refresh only scrolls back to the top and does not reload data.
     */
    @Override
    public void refresh() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Returns whether the load-more footer is currently shown; nothing else is run here.
     */
    boolean runPendingAction() {
        final boolean canLoadNext = footerShown;
        return canLoadNext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_library_gallery, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Holders are resumed before any pending reload so that rows already on screen come back
        // first.
        if (adapter != null) {
            adapter.resumeHolders();
        }

        // Requires a load to have started, so a reload is never triggered before the first load.
        // Items are cleared first so that stale rows are not shown under the progress bar.
        if (dataLoaded && needRefresh) {
            needRefresh = false;
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
            refresh2();
        }

        if (dataLoaded && presenter != null) {
            presenter.scheduleRefresh();
        }
        // The rating prompt is only considered while this is the current tab.
        if (isCurrentTab()) {
            RateUsManager.createIfEligible("library_page", handler, this);
        }
        ColorPageLauncher.getInstance().resumeAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: pauses holders, banner timers and the page ad.
        if (adapter != null) {
            adapter.pauseHolders();
        }
        if (presenter != null) {
            presenter.cancelTimers();
        }
        ColorPageLauncher.getInstance().pauseAd();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before viewCreated is set and before refresh2, because loading uses
        // the adapter, progressBar and footer views that it creates.
        initViews(view);
        viewCreated = true;
        if (!dataLoaded && primary) {
            refresh2();
        }
        myWorkObserver = new ImgChangeBroadcaster(getActivity()) {
            @Override
            protected void onImgChanged(String imgId, int state, String banner) {
                List<GalleryItem> items = adapter.getItems();

                // With hidden filtering on, state 2 removes the row and shows the empty view once
                // the list runs out; any other state updates the row in place.
                if (settingHidden) {
                    int i = 0;
                    for (Iterator<GalleryItem> iterator = items.iterator();
                        iterator.hasNext(); i++) {
                        GalleryItem entity = iterator.next();
                        if (entity.img.getId().equals(imgId)) {
                            if (state == 2) {
                                iterator.remove();
                                adapter.notifyItemRemoved(i);
                                if (adapter.getItemCount() == 0) {
                                    setEmptyVisible(true);
                                }
                            } else {
                                updateEntityState(entity.img, state);
                                entity.img.setLocalPath(banner);
                                adapter.notifyItemChanged(i);
                            }

                            return;
                        }
                    }
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        GalleryItem entity = items.get(i);
                        if (entity.img.getId().equals(imgId)) {
                            // pending tag for animation
                            if (imgId.equals(TransitionAnimator.getInstance().takePendingTag(false))
                                && primary && getParentFragment() != null && getParentFragment().getUserVisibleHint()) {
                                // primary fragment
                                if (isResumed()) {
                                    animateCurrentItem();
                                    pendingAction = null;
                                } else {
                                    // record pending action when resumed
                                    pendingAction = () -> animateCurrentItem();
                                }

                            }
                            // The state update and redraw happen for every matching row, whether
                            // or not an animation was scheduled.
                            updateEntityState(entity.img, state);
                            entity.img.setLocalPath(banner);
                            adapter.notifyItemChanged(i);
                            return;
                        }
                    }
                }
            }

            @Override
            protected void onWorkChanged(String imgId, MyWorkEntity work) {
                super.onWorkChanged(imgId, work);
            }
        };
        myWorkObserver.register();

        settingObserver = this::onSettingChanged;
        SettingManager.getInstance().addObserver("settings_hidden", settingObserver);

        // A finished sync or a changed user only defers a reload to onResume, but a deleted user
        // clears the list and reloads immediately.
        accountObserver = new CloudUserReceiver(getActivity()) {
            @Override
            protected void onSyncDone() {
                needRefresh = true;
            }

            @Override
            protected void onUserChanged(String uid) {
                needRefresh = true;
            }

            @Override
            protected void onUserDeleted() {
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
                refresh2();
            }
        };
        accountObserver.register();
        // Attached last, after initViews has built recyclerView and headerAdapter.
        presenter.attach(recyclerView, this, headerAdapter);
    }

    /**
     * Reacts only to "settings_hidden". An unchanged value does nothing; a change switches filter
     * mode and schedules a reload for the next onResume.
     */
    private void onSettingChanged(String key, Object value) {
        if (key.equals("settings_hidden")) {
            boolean val = (boolean) value;
            if (val != settingHidden) {
                settingHidden = val;
                needRefresh = true;
            }
        }
    }

    /**
     * State 3 clears the artifact URL and resets artifact state to 0, and state 2 sets artifact
     * state 2. Any other value leaves the entity unchanged, although callers still update its
     * local path.
     */
    private static void updateEntityState(ImgEntity imgEntity, int state) {
        if (state == 3) {
            imgEntity.setArtifactUrl(null);
            imgEntity.setArtifactState(0);
        } else if (state == 2) {
            imgEntity.setArtifactState(2);
        }
    }

    @Override
    public void onDestroyView() {
        // Resetting viewCreated and dataLoaded makes a recreated view load again. The empty and
        // retry views are dropped because they belonged to the old container.
        super.onDestroyView();
        viewCreated = false;
        dataLoaded = false;
        emptyView = null;
        retryView = null;
        SettingManager.getInstance().removeObserver("settings_hidden", settingObserver);
        myWorkObserver.unregister();
        accountObserver.unregister();
        if (loader != null) {
            loader.cancelRequest();
        }
        if (presenter != null) {
            presenter.detach();
        }
        if (broadcastManager != null && getActivity() != null && !isDetached()) {
            broadcastManager.unregisterReceiver(noAdReceiver);
        }
    }

    /**
     * Only the category is written here; onCreate falls back to it when arguments lack one.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", category);
    }

    @Override
    public void onDestroy() {
        // The request is cancelled again, and handler messages are cleared so that posted
        // applyLoadedData, onLoadComplete or loadMore tasks do not run after destruction.
        super.onDestroy();
        if (loader != null) {
            loader.cancelRequest();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ColorPageLauncher.getInstance().releaseAd();
    }

    /**
     * Cancels adapter image loads only when both the adapter and the layout manager exist, that
     * is, after initViews has run.
     */
    @Override
    protected void releaseResources() {
        if (adapter == null) {
            return;
        }
        if (layoutManager == null) {
            return;
        }
        adapter.cancelAllLoads();
    }

    /**
     * Highest position seen from scrolling or clicks, or -1 until the first one. For example,
     * reports of 7 and then 3 leave it at 7.
     */
    private int lastVisiblePosition = -1;

    private void updateLastVisiblePosition(int lastVisiblePosition) {
        if (lastVisiblePosition > this.lastVisiblePosition) {
            this.lastVisiblePosition = lastVisiblePosition;
        }
    }

    /**
     * Requires a non-null category, since the adapter is built with category.getId().
     */
    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerContainer = view.findViewById(R.id.recyclerContainer);

        loadingView = LoadingViewFactory.createLoadingView(getActivity());

        adapter =
            new GalleryAdapter(getContext(), category.getId(), fromType) {
                @Override
                protected void reportClick(int position, ImgEntityAccessProxy item, ImageView image,
                    Object viewHolder) {
                    super.reportClick(position, item, image, viewHolder);
                    LibraryGalleryFragment.this
                        .onItemClick(position, item, image, viewHolder, LibraryGalleryFragment.this.category.getName());
                }


            };
        // Wrapping the adapter lets the loading footer be added and removed; recycler positions
        // therefore include any header views.
        headerAdapter = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter(adapter);

        final int spanCount = 2;
        layoutManager =
            new GridLayoutManager(getContext(), spanCount) {
                @Override
                public boolean canScrollVertically() {
                    return super.canScrollVertically();
                }
            };
        // Only the footer row spans both columns. For example, 10 items with the footer shown and
        // no header give 11 positions, so position 10 gets span 2.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 底部的footer占满一行
                if (footerShown && position + 1 == headerAdapter.getItemCount()) {
                    return spanCount;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(SlowItemAnimator.create());
        recyclerView.addItemDecoration(new GalleryGridSpacingDecoration());
        recyclerView.setAdapter(headerAdapter);

        // Loads more once the last completely visible position is the final one. For example, with
        // getItemCount() equal to 20, a lastVisible of 19 passes the check because 19 + 1 >= 20;
        // the load is posted so it runs outside the scroll callback.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 滑到底部时加载更多
                final int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                Logger.log(TAG, "mLastVisible " + lastVisible);
                updateLastVisiblePosition(lastVisible);

                if (loader.isLoading()) { // 忙着呢
                    return;
                }
                if (loader.isReachedEnd()) { // loadmore不能超过最后一页
                    return;
                }
                if (!(lastVisible + 1 >= layoutManager.getItemCount())) {
                    return;
                }
                handler.post(this::loadMore);

            }

            private void loadMore() {
                loadNextPage();
            }
        });
    }

    /**
     * Returns lastVisiblePosition when the view exists, the category is set and a position has
     * been recorded, or whenever fromType is 2 (possibly -1); otherwise it returns 0.
     */
    protected int getSavedPosition() {
        return (viewCreated && category != null && lastVisiblePosition >= 0) ||
            fromType == 2 ? lastVisiblePosition : 0;
    }

    @Override
    protected int getThumbSize() {
        return adapter == null ? 0 : adapter.imageSize;
    }

    @Override
    protected void onTabVisible(int lastScrollPosition) {
        adapter.notifyItemChanged(lastScrollPosition);
    }

    /**
     * Reports the saved position, then stores an action for the image: type 2 when the category is
     * the tertiary configured id, otherwise type 3. It also starts the show-rate analytics.
     * Without a category, only the position report is sent.
     */
    @Override
    protected void clearPendingAction(final ImgEntity entity) {
        int savedPosition = getSavedPosition();
        FirstUserTracker.report(savedPosition);
        if (category != null) {
            ActionEntity actionEntity = new ActionEntity();
            actionEntity.setTime(System.currentTimeMillis());
            actionEntity.setImgId(entity.getId());
            if (category.getId().equals(ConfigIds.getTertiaryId())) {
                actionEntity.setType(2);
                actionEntity.setCategoryId(category.getId());
            } else {
                actionEntity.setType(3);
                actionEntity.setCategoryId(category.getId());
            }
            // Subscribed without handlers, so the insert runs fire-and-forget and its result is
            // ignored.
            ColorImageRepo.getInstance().insertClassify(actionEntity).subscribe();
            ShowRateAnalyze.beginShow(entity.getId(),
                ShowRateAnalyze.ShowFrom.fromLibrary(category.getStatName()),
                savedPosition);
            ShowRateAnalyze.reportAchievementShow(category.getStatName());
        }

    }


    @Override
    protected String getSourceTag(String itemId) {
        if (category != null) {
            return category.getName();
        }
        return null;
    }

    /**
     * Debounces to one click per second. For example, clicks at 5000, 5600 and 6100 ms open items
     * at 5000 and 6100 only. An accepted click records its position and opens the image through
     * the gate, with saveRecentRecord as the callback.
     */
    protected void onItemClick(int position, ImgEntityAccessProxy proxy, ImageView image,
        Object viewHolder, String sourceTag) {
        final long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime < 1000) {
            return;
        }
        updateLastVisiblePosition(position);
        lastClickTime = curTime;
        super.openWithGate(position, proxy, image, viewHolder, sourceTag,
            (isTracing, clicked) -> this.saveRecentRecord(proxy, position, isTracing, clicked));

    }

    /**
     * Only a confirmed click attaches a fresh ColoringRecord to the proxy and redraws its row, so
     * the item is shown as accessed.
     */
    private void saveRecentRecord(ImgEntityAccessProxy proxy, int position, boolean isTracing,
        boolean clicked) {
        // 存储点击事件
        if (clicked) {
            ColoringRecord coloringRecord = new ColoringRecord();
            coloringRecord.setImgId(proxy.getId());
            coloringRecord.setTime(System.currentTimeMillis());
            proxy.setAccess(coloringRecord);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    protected void showThumbnailAt(int position, ImgEntity thumb, ImageView cover, Object holder,
        String tag, boolean hasAnim) {
        super.showThumbnailAt(position, thumb, cover, holder, tag, hasAnim);
    }

    /**
     * Checked again because the posted loadMore runs later, when a load may already have started
     * or reached the end. The footer is shown before requesting the page after the current one.
     */
    private void loadNextPage() {
        if (loader.isReachedEnd() || loader.isLoading()) {
            return;
        }
        setFooterVisible(true);
        loadPage(loader.getPage() + 1, false,false);
    }

    /**
     * Conversion runs on the calling thread, and null or empty input becomes null; only the UI
     * update is posted.
     */
    protected void onDataLoaded(List<ImgEntityAccessProxy> newData, boolean refresh,
        boolean offline) {
        final List<GalleryItem> galleryItems =
            newData == null || newData.isEmpty() ? null : GalleryLoader.toGalleryItems(newData);
        handler.post(() -> LibraryGalleryFragment.this.applyLoadedData(galleryItems, refresh,
            offline));
    }

    /**
     * Drops results once the fragment is detached or before the adapter exists.
     */
    private void applyLoadedData(List<GalleryItem> newData, boolean refresh, boolean offline) {
        if (isDetached()) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (newData == null || newData.size() == 0) {
            hasData = false;
            // An empty refresh clears the list and shows retry if it began offline, or the empty
            // view if it began online. An empty next page only hides the indicators, including the
            // footer.
            if (refresh) {
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
                if (offline) {
                    setEmptyVisible(false);
                    setProgressVisible(false);
                    setRetryVisible(true); // try again
                } else {
                    setEmptyVisible(true); // empty
                    setProgressVisible(false);
                    setRetryVisible(false);
                }
            } else {
                setProgressVisible(false);
                setEmptyVisible(false);
                setRetryVisible(false);
                setFooterVisible(false);
            }

            return;
        }

        setEmptyVisible(false);
        setProgressVisible(false);
        setRetryVisible(false);
        if (!refresh) {
            setFooterVisible(false);
            Logger.log(TAG, "insert " + newData.size());
            // New rows are appended after the current count. For example, 20 items plus 10 new
            // ones gives notifyItemRangeInserted(20, 10).
            int oldSize = adapter.getItemCount();
            int size = newData.size();
            adapter.getItems().addAll(newData);
            adapter.notifyItemRangeInserted(oldSize, size);
            hasData = true;
        } else {
            // A refresh replaces every row and asks the banner for a quick refresh.
            adapter.getItems().clear();
            adapter.getItems().addAll(newData);
            adapter.notifyDataSetChanged();
            if (presenter != null) {
                presenter.scheduleQuickRefresh();
            }
            hasData = true;
        }

    }

    /**
     * Returns at once if the requested state is already current. The parent check stops
     * loadingView from being added twice, while footerShown still records the requested state.
     */
    private void setFooterVisible(boolean visible) {
        if (getActivity() == null) {
            return;
        }
        if (visible == footerShown) {
            return;
        }
        footerShown = visible;
        if (visible) {
            if (loadingView.getParent() != null) { // 已经被添加到某个容器里
                return;
            }
            headerAdapter.addFooterView(loadingView);
        } else {
            headerAdapter.removeFooterView(loadingView);
        }
    }

    /**
     * Failure path, posted onto handler like successful results.
     */
    protected void onLoadStateChanged(boolean refresh) {
        handler.post(() -> LibraryGalleryFragment.this.onLoadComplete(refresh));
    }

    /**
     * Hides every indicator. Only a failed refresh shows the retry view and clears hasData; a
     * failed page load just removes the footer so that a later scroll can try again.
     */
    private void onLoadComplete(boolean refresh) {
        if (isDetached()) {
            return;
        }
        setEmptyVisible(false);
        setProgressVisible(false);
        setFooterVisible(false);

        if (refresh) {
            setRetryVisible(true);
        }
        if (refresh) {
            hasData = false;
        }
    }

    /**
     * Needs initViews to have run first, since progressBar is assigned there.
     */
    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

    }

    private void setEmptyVisible(boolean visible) {
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (visible) {
            if (emptyView == null) {
                emptyView =
                    LayoutInflater.from(getContext())
                        .inflate(R.layout.view_gallery_empty, recyclerContainer, false);
            }
            // The empty view is inflated once per page view (onDestroyView drops it) and added only
            // when it has no parent, so repeated calls never add it twice. Its top margin uses s220
            // on tablets and s90 otherwise.
            if (emptyView.getParent() == null) {
                FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin =
                    getResources()
                        .getDimensionPixelSize(DeviceUtils.isTablet(getActivity())?R.dimen.s220 :
                            R.dimen.s90);
                recyclerContainer.addView(emptyView, params);
            }
        } else {
            if (emptyView != null && emptyView.getParent() != null) {
                recyclerContainer.removeView(emptyView);
            }
        }
    }

    /**
     * Same lifecycle as the empty view, except that the typeface and click listener are bound each
     * time the retry view is added.
     */
    private void setRetryVisible(boolean visible) {
        if (isDetached() || getActivity() == null) {
            return;
        }
        if (visible) {
            if (retryView == null) {
                retryView =
                    LayoutInflater.from(getContext())
                        .inflate(R.layout.view_try_again, recyclerContainer, false);
            }
            if (retryView.getParent() == null) {
                applyTypeface(retryView.findViewById(R.id.tv_retry_tips));
                retryView.findViewById(R.id.btn_try_again).setOnClickListener(this::onRetryClick);
                FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin =
                    getResources()
                        .getDimensionPixelSize(DeviceUtils.isTablet(getActivity())?R.dimen.s220 :
                            R.dimen.s90);
                recyclerContainer.addView(retryView, params);
            }
        } else {
            if (retryView != null && retryView.getParent() != null) {
                recyclerContainer.removeView(retryView);
            }
        }

    }

    private void onRetryClick(View v) {
        retryLoad();
    }

    /**
     * The first retry sends the list-end report, and listAnalyzed stops later retries from sending
     * it again. Then page 0 is reloaded as a refresh with diagnosis allowed.
     */
    private void retryLoad() {
        retryCount++;
        if (!listAnalyzed && retryCount >= 1) {
            listAnalyzed = true;
            ListRequestAnalyze.reportListEnd();
        }
        setEmptyVisible(false);
        setRetryVisible(false);
        setProgressVisible(true);
        loadPage(0,true, true);
    }

    /**
     * A refresh re-reads the hidden setting (1 means on) and records whether it started offline.
     * For example, if a refresh starts online and the network is lost later, next-page calls
     * return without a request; if the refresh started offline, later pages are still requested in
     * offline mode.
     */
    protected void loadPage(int page, boolean refresh, boolean needDiagnose) {
        if (category == null) {
            return;
        }
        if (refresh) {
            settingHidden = SettingsPrefs.getHidden() == 1;
        }

        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getContext());
        // 开始刷新时记录是否联网
        if (refresh) {
            offlineMode = !isNetworkAvailable;
        } else if (!offlineMode && !isNetworkAvailable) {
            // 开始是联网，刷着刷着断网了, 不进行请求
            return;
        }
        boolean needDia = false;
        // Diagnosis runs only when the caller asks for it and ListRequestAnalyze allows it; it
        // then sets ListRequestAnalyze.disabled.
        if (needDiagnose && ListRequestAnalyze.shouldDiagnose()) {
            // 只针对点击重试的诊断分析
            needDia = true;
            ListRequestAnalyze.disabled = true;
        }

        // The page is requested either unfiltered or through ArtworkFilter, depending on
        // settingHidden.
        if (!settingHidden) {
            loader.loadData(category.getId(), page, refresh, offlineMode,needDia);
        } else {
            loader.loadDataWithFilter(category.getId(), page, refresh, offlineMode,needDia, ArtworkFilter.INSTANCE);
        }
    }

    /**
     * Consumes the pending transition tag and plays the enter animation on its visible holder. It
     * returns early when hidden or detached, when there is no visible range or tag, or when no
     * visible row matches.
     */
    private void animateCurrentItem() {
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }
        if (layoutManager == null) {
            return;
        }

        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        if (firstVisiblePosition == RecyclerView.NO_POSITION ||
            lastVisiblePosition == RecyclerView.NO_POSITION) {
            return;
        }

        if (lastVisiblePosition > adapter.getItemCount()) {
            return;
        }

        String id = TransitionAnimator.getInstance().takePendingTag(true);
        if (StringUtils.isEmpty(id)) {
            return;
        }
        GalleryItemViewHolder holder = null;
        // Recycler positions include header views, so the header count is subtracted to get the
        // index into the adapter's item list.
        for (int i = firstVisiblePosition + headerAdapter.getHeaderViewsCount();
            i <= lastVisiblePosition && i < adapter.getItemCount(); i++) {
            GalleryItem item = adapter.getItems().get(i - headerAdapter.getHeaderViewsCount());
            if (id.equals(item.img.getId())) {
                Logger.log(TAG, "startColorMatrixAnimation id:" + id);
                holder = (GalleryItemViewHolder) (recyclerView.findViewHolderForAdapterPosition(i));
                break;
            }
        }

        if (holder == null) {
            return;
        }
        playEnterAnimation(holder.imageView, holder.rootLayout);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is forwarded to ColorPageLauncher.
        if (requestCode == 1) {
            ColorPageLauncher.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
}
