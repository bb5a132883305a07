/*
 * Shows a two-column grid of bonus pictures under a full-width header and loads them page by page
 * through a BonusListLoader, whose list and remote callbacks land back in this fragment. The first
 * load starts only once the view exists and the tab is primary; onResult and onViewCreated both
 * check this, and dataLoaded stops a second start. Receivers for image changes, account events and
 * the hidden-artwork setting either patch items in place or set needsRefresh, which onResume turns
 * into a full reload. After every list load a pending "bonus" deeplink is consumed and may open a
 * claim dialog, whose remote result inserts the claimed pictures right after the header.
 * onDestroyView unregisters the listeners, cancels loader work, disposes the deeplink subscription
 * and dismisses both dialogs.
 */
package com.minovex.business.library.bonus;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.debug.log.Logger;
import com.minovex.account.listener.CloudUserReceiver;
import com.minovex.analyze.DeeplinkAnalyzer;
import com.minovex.analyze.FirstUserTracker;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateAnalyze;
import com.minovex.business.library.bonus2.BonusListLoader;
import com.minovex.business.library.gallery.ArtworkFilter;
import com.minovex.business.main.MainTabFragment;
import com.minovex.business.setting.SettingManager;
import com.minovex.business.setting.SettingsPrefs;
import com.minovex.common.base.BooleanCallback;
import com.minovex.common.util.FacebookShare;
import com.minovex.common.widget.LoadingViewFactory;
import com.minovex.data.db.entities.ActionEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.data.observer.ImgChangeBroadcaster;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.restful.bean.BonusResponse;
import com.minovex.ui.dialog.BonusClaimDialog;
import com.minovex.ui.dialog.DuplicateClaimDialog;
import com.tapgames.coloringtap.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as both the list and remote callback of its own BonusListLoader, and as the
 * BooleanCallback that receives primary-tab changes through onResult.
 */
public class BonusFragment extends MainTabFragment implements BonusListLoader.ListCallback,
        BonusListLoader.RemoteCallback, BooleanCallback {

    private FrameLayout rootLayout;
    private RecyclerView recyclerView;
    private BonusListLoader presenter;
    private BonusAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Highest adapter position seen, either completely visible while scrolling or clicked; it only
     * grows, and -1 means nothing has been recorded yet.
     */
    private int lastVisiblePosition = -1;
    private View emptyFrame;
    private View progressBar;
    /**
     * Time of the last accepted click in openDirect; clicks within 1000 ms of it are dropped.
     */
    private long lastClickTime;
    private HeaderAndFooterRecyclerViewAdapter wrapperAdapter;
    private View loadingFooter;
    /**
     * Tracks whether the loading footer is attached; the span lookup reads it to give the footer
     * both columns.
     */
    private boolean isLoadingMore;
    private View getNowButton;

    /**
     * Set from onResult; together with viewCreated it decides when the first load may start.
     */
    private boolean userVisible;
    private boolean viewCreated;
    /**
     * Reset in onDestroyView so that a recreated view loads its list again.
     */
    private boolean dataLoaded;
    private BonusClaimDialog claimDialog;
    private DuplicateClaimDialog loadingDialog2;

    /**
     * Re-read from SettingsPrefs on every refresh load; when true, loads pass
     * ArtworkFilter.INSTANCE and image-change events with status 2 remove items.
     */
    private boolean settingsHidden;

    private ImgChangeBroadcaster imageListener;
    private Disposable subscription;
    private SettingManager.SettingObserver settingListener;
    /**
     * Set by the setting and account callbacks and consumed in onResume, but only once the first
     * load has happened.
     */
    private boolean needsRefresh;

    private CloudUserReceiver accountListener;

    /**
     * Replaced in onCreate by a string resource; passed as the tag for item clicks and returned by
     * getSourceTag.
     */
    private String title = "Bonus";

    @Override
    public void onResult(boolean isPrimary) {
        Logger.log("LibraryBonusFragment", "onSetPrimary " + isPrimary);
        this.userVisible = isPrimary;
        // The visibility flag is stored before this check, so a detached, hidden or removing
        // fragment still remembers the latest state for onViewCreated.
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }
        if (viewCreated && userVisible) {
            // The first time the tab becomes visible it starts loading; later visits only rebind
            // the items already loaded.
            if (!dataLoaded) {
                runPendingAction();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * dataLoaded is set first so onResult and onViewCreated cannot both start the first
     * page. Loading always restarts at page 0 with the refresh flag.
     */
    private void runPendingAction() {
        dataLoaded = true;
        setEmptyVisible(false);
        setProgressVisible(true);
        setLoadingFooter(false);
        loadPage(0, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment registers itself for both callbacks before any load can run, since every
        // load result arrives through these callbacks.
        presenter = new BonusListLoader(handler);
        presenter.setListListener(this);
        presenter.setListener(this);
        title = getResources().getString(R.string.pbn_title_cate_bonus);

        // Built once and reused; setLoadingFooter checks its parent so it is never added twice.
        loadingFooter = LoadingViewFactory.createLoadingView(getContext());
    }

    @Override
    public void refresh() {
        // Only scrolls back to the top; it does not reload.
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears and redraws the list before runPendingAction, so stale items are gone while the
        // progress bar shows.
        if (dataLoaded && needsRefresh) {
            // reload data
            needsRefresh = false;
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            runPendingAction();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_library_bonus, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        viewCreated = true;
        // If onResult(true) arrived before the view existed, the stored flag is acted on here.
        if (!dataLoaded && userVisible) {
            runPendingAction();
        }

        imageListener = new ImgChangeBroadcaster(getActivity()) {
            @Override
            protected void onImgChanged(String imgId, int status, String thumb) {
                // i counts every element the iterator visits, so it equals the adapter position of
                // the match passed to notifyItemRemoved and notifyItemChanged.
                int i = 0;
                if (settingsHidden) {
                    Iterator<BonusItem> iterator = adapter.getData().iterator();
                    while (iterator.hasNext()) {
                        BonusItem bonusItem = iterator.next();
                        if (bonusItem.getViewType() == 1 && bonusItem.imgEntity.getId().equals(imgId)) {
                            if (status == 2) {
                                // with hiding on, the item leaves the list
                                iterator.remove();
                                adapter.notifyItemRemoved(i);
                                // A count of one means only one entry is left; onListLoaded puts
                                // the header at index 0, so the list is cleared and the empty page
                                // shown.
                                if (adapter.getItemCount() == 1) {
                                    adapter.getData().clear();
                                    adapter.notifyDataSetChanged();
                                    setEmptyVisible(true);
                                }
                                return;
                            }
                            applyBonusStatus(bonusItem.imgEntity, status);
                            bonusItem.imgEntity.setLocalPath(thumb);
                            adapter.notifyItemChanged(i);
                            return;
                        }
                        i++;
                    }
                    // In hidden mode, ids that are not in the list are ignored.
                    return;
                }
                // Without hiding, status 2 keeps the item and only updates its state through
                // applyBonusStatus.
                List<BonusItem> items = adapter.getData();
                for (; i < items.size(); i++) {
                    BonusItem bonusItem = items.get(i);
                    if (bonusItem.getViewType() == 1 && bonusItem.imgEntity.getId().equals(imgId)) {
                        // changed
                        applyBonusStatus(bonusItem.imgEntity, status);
                        bonusItem.imgEntity.setLocalPath(thumb);
                        adapter.notifyItemChanged(i);
                        return;
                    }
                }
            }
        };
        imageListener.register();

        // Kept in a field so that the same reference can be removed in onDestroyView.
        settingListener = BonusFragment.this::onSettingChanged;
        SettingManager.getInstance().addObserver("settings_hidden", settingListener);

        // A sync or user change only marks needsRefresh and waits for onResume; a deleted user
        // reloads at once.
        accountListener = new CloudUserReceiver(getActivity()) {
            @Override
            protected void onSyncDone() {
                needsRefresh = true;
            }

            @Override
            protected void onUserChanged(String reason) {
                needsRefresh = true;
            }

            @Override
            protected void onUserDeleted() {
                // 清除所有已加载图片
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
                runPendingAction();
            }
        };
        accountListener.register();
    }

    private void onSettingChanged(String key, Object value) {
        if (key.equals("settings_hidden")) {
            boolean newOne = (boolean) value;
            // A repeated value is ignored, so duplicate notifications do not schedule a reload.
            if (newOne == settingsHidden) {
                return;
            }
            settingsHidden = newOne;
            needsRefresh = true;
        }
    }

    /**
     * Status 3 clears the saved path and sets progress to 0, status 2 sets progress to 2, and any
     * other status leaves the entity unchanged; the caller still updates the thumbnail path.
     */
    private static void applyBonusStatus(ImgEntity bonusItem, int status) {
        if (status == 3) {
            bonusItem.setSavedPath(null);
            bonusItem.setProgressState(0);
        } else if (status == 2) {
            bonusItem.setProgressState(2);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both flags are cleared so the next onViewCreated starts a fresh first load.
        viewCreated = false;
        dataLoaded = false;
        imageListener.unregister();
        SettingManager.getInstance().removeObserver("settings_hidden", settingListener);
        accountListener.unregister();

        if (presenter != null) {
            presenter.cancelAll();
        }
        if (subscription != null) {
            subscription.dispose();
        }
        if (claimDialog != null) {
            claimDialog.dismiss();
            claimDialog = null;
        }
        if (loadingDialog2 != null) {
            loadingDialog2.dismiss();
            loadingDialog2 = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancelAll();
        }
        // Removes every pending message and runnable, including loadMore posts from the scroll
        // listener.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void updateLastVisible(int lastVisible) {
        // Keeps the maximum, so scrolling back up never lowers the recorded position.
        if (lastVisible > lastVisiblePosition) {
            lastVisiblePosition = lastVisible;
        }
    }

    private void bindViews(View root) {
        progressBar = root.findViewById(R.id.progressBar);
        recyclerView = root.findViewById(R.id.recyclerView);
        rootLayout = root.findViewById(R.id.rootLayout);
        emptyFrame = root.findViewById(R.id.emptyFrame);

        // Centres the empty page vertically above the bottom bar. For example, a height of 1920 px
        // with s500 = 1000 px and s110 = 220 px gives (1920 - 1000 - 220) / 2 = 350 px; any result
        // below s60 is raised to s60.
        Activity activity = getActivity();
        if (activity != null) {
            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            int screenHeight = point.y;
            int dimensionPixelSize = activity.getResources()
                    .getDimensionPixelSize(R.dimen.s500);// 空页面元素高度
            int dimensionPixelSize1 = activity.getResources()
                    .getDimensionPixelSize(R.dimen.s110);// 底部栏
            int topMargin = (screenHeight - dimensionPixelSize - dimensionPixelSize1) / 2;
            if (topMargin < activity.getResources().getDimensionPixelSize(R.dimen.s60)) {
                topMargin = activity.getResources().getDimensionPixelSize(R.dimen.s60);
            }
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) emptyFrame.getLayoutParams();
            layoutParams.setMargins(0, topMargin, 0, 0);
            emptyFrame.setLayoutParams(layoutParams);
        }

        // Item clicks go to openDirect with the fragment title as the tag.
        adapter = new BonusAdapter(getContext()) {
            @Override
            protected void onItemClick(int position, BonusItem item, ImageView imageView, Object source) {
                super.onItemClick(position, item, imageView, source);

                openDirect(position, item.imgEntity, imageView, source, title);
            }
        };
        wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        layoutManager = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return super.canScrollVertically();
            }
        };
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // While loading, the footer at the last wrapper position spans both columns;
                // position 0, the header, also does, and every other item takes one column. With a
                // header, 10 items and the footer, the count is 12 and position 11 spans 2.
                if (isLoadingMore && position + 1 == wrapperAdapter.getItemCount()) {
                    return 2;
                }
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        GridSpacingDecoration itemDecoration = new GridSpacingDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(wrapperAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                Logger.log("LibraryBonusFragment", "mLastVisible " + lastVisible);
                updateLastVisible(lastVisible);

                // No load starts while a local load is running or after the loader reports the
                // end.
                if (presenter.getLocalLoading()) {
                    return;
                }

                if (presenter.isReachedEnd()) {
                    return;
                }

                // Fires when the last completely visible item is the last one; posting moves
                // loadNextPage out of the scroll callback, where adding the footer would change
                // the adapter and scroll mid-callback.
                if (lastVisible + 1 >= layoutManager.getItemCount()) {
                    handler.post(this::loadMore);
                }
            }

            private void loadMore() {
                loadNextPage();
            }
        });
    }

    /**
     * Returns an item index, not a page: one past the highest recorded position, or 0 when the
     * view is gone or nothing is recorded. A recorded position of 7 gives 8.
     */
    private int getNextPageIndex() {
        int imgIndex = 0;
        if (viewCreated) {
            if (lastVisiblePosition >= 0) {
                imgIndex = lastVisiblePosition + 1;
            }
        }
        return imgIndex;
    }

    @Override
    protected int getThumbSize() {
        if (adapter != null) {
            return adapter.itemSize;
        }
        return 0;
    }

    @Override
    protected void onTabVisible(int tabIndex) {
        // The tab index is used directly as an adapter position.
        adapter.notifyItemChanged(tabIndex);
    }

    @Override
    protected void clearPendingAction(ImgEntity entity) {
        // Reports the index to both trackers and stores an ActionEntity of type 1 stamped with the
        // current time; the insert is subscribed without handlers.
        int nextPageIndex = getNextPageIndex();

        FirstUserTracker.report(nextPageIndex);
        ShowRateAnalyze.beginShow(entity.getId(),
                ShowRateAnalyze.ShowFrom.fromLibrary("bonus"), nextPageIndex);
        ActionEntity entity2 = new ActionEntity();
        entity2.setType(1);
        entity2.setTime(System.currentTimeMillis());
        entity2.setImgId(entity.getId());
        ColorImageRepo.getInstance().insertClassify(entity2).subscribe();
    }

    @Override
    protected String getSourceTag(String source) {
        return title;
    }

    @Override
    protected void openDirect(int index, ImgEntity entity, ImageView imageView, Object source,
                              String tag) {
        long currentTimeMillis = System.currentTimeMillis();
        // Debounce: a second click within one second does nothing and does not update
        // lastClickTime.
        if (currentTimeMillis - lastClickTime < 1000) {
            return;
        }
        // A clicked position raises lastVisiblePosition even if that item was never completely
        // visible.
        updateLastVisible(index);
        lastClickTime = currentTimeMillis;
        // A null entity shares the default post and logs the click instead of opening a picture.
        if (entity == null) {
            FacebookShare.shareDefaultPost(getContext());
            PbnAnalyze.Bonus.logClick(true);
            return;
        }
        super.openDirect(index, entity, imageView, source, tag);
    }

    @Override
    protected void showThumbnailAt(int index, ImgEntity entity, ImageView itemView, Object source,
                                   String tag, boolean isCenterCrop) {
        super.showThumbnailAt(index, entity, itemView, source, tag, isCenterCrop);
    }

    private void loadNextPage() {
        if (!presenter.isReachedEnd()) {
            if (presenter.getLocalLoading()) {
                return;
            }
            setLoadingFooter(true);
            // Loads the loader's current page plus one without the refresh flag, so results are
            // appended.
            loadPage(presenter.getPage() + 1, false);
        }
    }

    private void setLoadingFooter(boolean isLoading) {
        if (getActivity() == null) {
            return;
        }
        // Returns early when the state is unchanged, which keeps footer adds and removes paired.
        if (isLoading == isLoadingMore) {
            return;
        }
        isLoadingMore = isLoading;
        if (isLoading) {
            if (loadingFooter.getParent() != null) {
                return;
            }
            wrapperAdapter.addFooterView(loadingFooter);
            // Scrolls to the new last position so the footer can be seen.
            recyclerView.scrollToPosition(wrapperAdapter.getItemCount() - 1);
        } else {
            wrapperAdapter.removeFooterView(loadingFooter);
        }
    }

    private void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadPage(int page, boolean refresh) {
        if (refresh) {
            // A refresh re-reads the hidden setting and resets the loader's count before
            // reloading; pages hold 20 items.
            settingsHidden = SettingsPrefs.getHidden() == 1;
            presenter.resetLoadedCount();
        }

        if (settingsHidden) {
            presenter.loadLocal(page, 20, refresh, ArtworkFilter.INSTANCE);
        } else {
            presenter.loadLocal(page, 20, refresh, null);
        }

    }

    private void setEmptyVisible(boolean visible) {
        emptyFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The button is looked up the first time the empty page shows, and its listener is
        // attached only once.
        if (visible && getNowButton == null) {
            getNowButton = emptyFrame.findViewById(R.id.tv_get_now);
            getNowButton.setOnClickListener(this::onGetNowClick);
        }
    }

    private void onGetNowClick(View v) {
        PbnAnalyze.Bonus.logClick(false);
        FacebookShare.shareDefaultPost(getActivity());
    }

    private void loadDeeplinkData() {
        // Returns null when no "bonus" deeplink is pending; both dialogs are dismissed before the
        // saved check runs.
        DeeplinkData deeplinkData = DeeplinkManager.getInstance().consumeIfMatch("bonus");
        if (deeplinkData == null) {
            return;
        }
        toggleClaimDialog(false, null);
        toggleLoadingDialog(false, null);
        // The saved check runs on the io scheduler and its result arrives on the main thread; the
        // subscription is stored so onDestroyView can dispose it.
        subscription = ColorImageRepo.getInstance().isImgSaved(deeplinkData.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean ->
                        onDeeplinkLoaded(deeplinkData, aBoolean)
                );
    }

    private void onDeeplinkLoaded(DeeplinkData deeplinkData, Boolean aBoolean) throws Exception {
        requestClaim(deeplinkData.getId(), aBoolean);
    }

    /**
     * A saved picture shows the duplicate dialog; otherwise the claim dialog opens with LOADING
     * and a remote load starts, using the same filter as the list.
     */
    private void requestClaim(String id, boolean saved) {
        if (isDetached()) {
            toggleClaimDialog(false, "");
            return;
        }
        if (saved) {
            toggleLoadingDialog(true, id);
        } else {
            toggleClaimDialog(true, id);
            updateClaimStatus(BonusClaimDialog.BonusStatus.LOADING);
            presenter.loadRemote(id, settingsHidden ? ArtworkFilter.INSTANCE : null);
        }
    }

    @Override
    public void onListLoaded(List<BonusItem> result, boolean refresh) {
        if (isDetached()) {
            return;
        }
        setProgressVisible(false);
        // A refresh replaces the list with the header at index 0 and the results from index 1, or
        // shows the empty page when there are no results.
        if (refresh) {
            adapter.getData().clear();
            if (result != null && result.size() != 0) {
                PbnAnalyze.Bonus.logShow(true);
                // show header and content
                adapter.getData().add(0, new BonusItem());
                adapter.getData().addAll(1, result);
                adapter.notifyDataSetChanged();
                setEmptyVisible(false);
            } else {
                PbnAnalyze.Bonus.logShow(false);
                // show empty page
                adapter.notifyDataSetChanged();
                setEmptyVisible(true);
            }

        } else {
            setLoadingFooter(false);
            // When appending, an empty list first gets the header, so the insert covers addCount +
            // 1 from 0; otherwise it covers addCount from count. With a count of 21 and 20 new
            // items, positions 21 to 40 are inserted.
            int count = adapter.getData().size();
            int addCount = result.size();
            if (count == 0) {
                PbnAnalyze.Bonus.logShow(true);
                // show header
                adapter.getData().add(0, new BonusItem());
                // insert data direct
                adapter.getData().addAll(1, result);
            } else {
                // append data
                adapter.getData().addAll(result);
            }
            adapter.notifyItemRangeInserted(count, count == 0 ? addCount + 1 : addCount);
            if (count == 0) {
                // hide empty page
                setEmptyVisible(false);
            }
        }
        // Every list load, whether refresh or append, checks for a pending deeplink.
        loadDeeplinkData();
    }

    @Override
    public void onRemoteLoaded(String picId, BonusResponse response) {
        if (isDetached()) {
            toggleClaimDialog(false, "");
            return;
        }

        setEmptyVisible(false);

        BonusResponse.ContentBody body = response.getData();
        List<ImgEntity> records = body.getImages();
        // Ids of the claimed images are collected for DeeplinkAnalyzer.
        List<String> ids = new LinkedList<>();
        for (ImgEntity record : records) {
            ids.add(record.getId());
        }
        DeeplinkAnalyzer.saveClaimedPictures(picId, ids);

        int count = adapter.getData().size();
        // Claimed pictures are inserted at index 1, right after the header, above earlier items.
        // With a count of 5 and 3 records, positions 1 to 3 are announced; an empty list announces
        // the header plus the records from 0.
        if (count == 0) {
            adapter.getData().add(0, new BonusItem());
        }
        adapter.getData().addAll(1, BonusItem.wrapList(records));
        adapter.notifyItemRangeInserted(count == 0 ? 0 : 1, count == 0 ? records.size() + 1 : records.size());
        recyclerView.smoothScrollToPosition(0);
        // Switches the claim dialog, if it is showing, to the result with the category name and
        // the number claimed.
        updateClaimProgress(response.getData().getCategoryName(), records.size());
    }

    @Override
    public void onRemoteFailed(String picId) {
        // The report is sent before the detach check, so it happens even when the fragment is
        // detached.
        DeeplinkAnalyzer.reportDeeplinkPay(picId);
        if (isDetached()) {
            toggleClaimDialog(false, "");
            return;
        }
        updateClaimStatus(BonusClaimDialog.BonusStatus.NET_ERROR);
    }

    private void toggleLoadingDialog(boolean show, String id) {
        if (show) {
            // Created on the first show and reused by later shows.
            if (loadingDialog2 == null) {
                loadingDialog2 = new DuplicateClaimDialog(getActivity(), id);
            }
            if (loadingDialog2.isShowing()) {
                return;
            }
            loadingDialog2.show();
        } else {
            if (loadingDialog2 != null) {
                loadingDialog2.dismiss();
            }
        }
    }

    private void toggleClaimDialog(boolean show, String id) {
        if (show) {
            if (getActivity() == null) {
                return;
            }
            if (claimDialog == null) {
                // The dialog's retry callback calls requestClaim again with saved set to false.
                claimDialog = new BonusClaimDialog(getActivity(), id, BonusFragment.this::retryClaim);
            }
            if (claimDialog.isShowing()) {
                return;
            }
            claimDialog.show();
        } else {
            if (claimDialog == null) {
                return;
            }
            claimDialog.dismiss();
        }
    }

    private void retryClaim(String id) {
        requestClaim(id, false);
    }

    private void updateClaimStatus(BonusClaimDialog.BonusStatus status) {
        // Status and result updates are ignored unless the claim dialog exists and is showing.
        if (claimDialog == null || !claimDialog.isShowing()) {
            return;
        }
        claimDialog.setStatus(status);
    }

    private void updateClaimProgress(String cateName, int clamied) {
        if (claimDialog == null || !claimDialog.isShowing()) {
            return;
        }
        claimDialog.setClaimResult(cateName, clamied);
    }

    @Override
    protected void releaseResources() {
        // Recycles the holders from four positions above to four below the visible range, then
        // clears the data and drops the adapter, after which getThumbSize returns 0. A visible
        // range of 6 to 9 handles positions 2 to 13, capped at the item count. Any exception is
        // swallowed.
        if (adapter == null) {
            return;
        }
        if (layoutManager == null) {
            return;
        }
        try {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if (first == -1 || last == -1) {
                return;
            }
            if (last > adapter.getItemCount()) {
                return;
            }
            int firstFront = Math.max(0, first - 4);
            int lastBack = Math.min(adapter.getItemCount(), last + 4);
            ImageViewHolder holder;
            for (int i = firstFront; i <= lastBack; i++) {
                holder = (ImageViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    holder.onViewRecycled();
                    holder.clearImage();
                }
            }
            adapter.getData().clear();
            adapter = null;
        } catch (Exception ignored) {

        }
    }

}
