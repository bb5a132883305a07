/*
 * Shows the user's saved coloring works as a two-column grid under a header card, and opens a work
 * when its picture is tapped. onViewCreated builds the adapter and layout and registers the login
 * and image-change callbacks. It then refreshes the header and starts a background load, whose
 * result onWorksLoaded puts into the adapter. Later changes come through those callbacks and
 * through a local broadcast registered in onCreate. Each one either patches one item in place or
 * clears the list and reloads it with showLoading. The header is rebuilt from a fresh CardStyle
 * each time, and its progress values carry over between rebuilds in stats.
 */
package com.minovex.business.self.mywork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.debug.log.Logger;
import com.minovex.abtest.ABTestManager;
import com.minovex.account.listener.CloudUserReceiver;
import com.minovex.account.listener.ColorUserManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateAnalyze;
import com.minovex.business.animation.TransitionAnimator;
import com.minovex.business.main.MainTabFragment;
import com.minovex.business.stats.RateUsManager;
import com.minovex.common.base.BooleanCallback;
import com.minovex.common.util.DimenUtil;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.observer.ImgChangeBroadcaster;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.tapgames.coloringtap.R;

import java.util.List;

/**
 * 我的作品页面
 */
public class MyWorkFragment extends MainTabFragment implements BooleanCallback {

    /**
     * Holds the list, progress and empty views; it is null until onViewCreated runs, so every
     * method that touches it needs the view to exist.
     */
    MyWorkViews views;

    /**
     * Inner adapter holding the work items; the RecyclerView itself is given wrapperAdapter, which
     * wraps this one.
     */
    private MyWorksAdapter adapter;
    private CloudUserReceiver loginCallback;
    private ImgChangeBroadcaster syncCallback;
    /**
     * True when ColorUserManager has no user id; updateGuestState sets it and loadWithParams reads
     * it.
     */
    private boolean isGuest;
    private boolean isViewCreated;
    private boolean isLoading;
    /**
     * Set by onResult; an image-change event only plays the return animation while this is true.
     */
    private boolean isPrimary;
    private com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter wrapperAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Highest item position the user has tapped, starting at -1 before any tap.
     */
    private int maxVisiblePosition = -1;
    /**
     * Time of the last accepted tap, used to drop repeated taps within one second.
     */
    private long lastClickTime;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    /**
     * Current background load, kept so that a new load or onDestroy can cancel it.
     */
    private LoadWorksTask loadTask;
    /**
     * Last progress visibility, value and title computed by updateProgressStats, passed into each
     * new header CardStyle by loadItems.
     */
    ItemInfo stats = new ItemInfo();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The receiver is only created when the fragment is attached to an activity; onDestroy
        // checks both fields for null before unregistering.
        if (activity != null) {
            broadcastManager = LocalBroadcastManager.getInstance(activity);
            IntentFilter filter = new IntentFilter();
            filter.addAction("renewStepOkey");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("renewStepOkey".equals(intent.getAction())) {
                        if (adapter != null) {
                            String id = intent.getStringExtra("key_imgid");
                            // Only the first item whose workName equals the broadcast id is
                            // redrawn; an empty id or no match changes nothing.
                            if (!TextUtils.isEmpty(id)) {
                                List<MyWorkItem> items = adapter.getItems();
                                for (int i = 0; i < items.size(); i++) {
                                    MyWorkItem item = items.get(i);
                                    if (TextUtils.equals(item.workName, id)) {
                                        adapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            };
            broadcastManager.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void refresh() {
        // Needs views, so this is only valid after onViewCreated.
        views.recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_self2, container, false);
    }

    @Override
    public void onResult(boolean isSetPrimary) {
        Logger.logWithTag("SelfFragment2", "onSetPrimary " + isSetPrimary);
        // isPrimary gates the return animation in the image-change callback; the show event is
        // logged only when the tab becomes primary.
        isPrimary = isSetPrimary;
        if (isSetPrimary) {
            PbnAnalyze.MyWorkScreen.logShow();

        }
    }

    private void updateMaxPosition(int pos) {
        // Keeps the maximum, so a tap on position 3 after one on position 7 leaves 7.
        if (pos > maxVisiblePosition) {
            maxVisiblePosition = pos;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        views = new MyWorkViews(view);
        isViewCreated = true;
        // Two spans per row: work cells take one span each, and other rows take both, as set by
        // the span lookup below.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // The adapter's onBindItem hook is routed to onImageItemClick, which opens the work.
        adapter = new MyWorksAdapter(this) {
            @Override
            protected void onBindItem(int position, MyWorkItem item, ImageView imgView, Object imgSource) {
                onImageItemClick(position, item, imgView, imgSource);
            }
        };
        // The RecyclerView sees this wrapper, while item lookups elsewhere in this class go to
        // adapter directly.
        wrapperAdapter = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter(adapter);
        views.recyclerView.setVisibility(View.VISIBLE);
        views.recyclerView.setLayoutManager(layoutManager);
        views.recyclerView.setAdapter(wrapperAdapter);
        views.recyclerView.addItemDecoration(new SpacingDecoration(getContext()));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 2 takes one column, every other type the full row
                if (adapter.getItemViewType(position) == 2) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });

        // A user switch only refreshes the header, a finished sync also clears the list and loads
        // it again, and an upload only refreshes the header.
        loginCallback = new CloudUserReceiver(getActivity()) {
            @Override
            public void onUserChanged(@NonNull String newUserId) {
                updateGuestState();
                reloadItems();
            }

            @Override
            public void onSyncDone() {
                updateGuestState();
                reloadItems();
                showLoading();
            }

            @Override
            protected void onDataUploaded() {
                loadItems();
            }
        };
        loginCallback.registerWithUpload(true);

        syncCallback = new ImgChangeBroadcaster(getActivity()) {
            @Override
            protected void onWorkChanged(String imgId, MyWorkEntity entity) {
                if (adapter != null) {
                    // When upsertItem returns true only the empty-view state needs updating; when
                    // it returns false the list is cleared and loaded again through showLoading.
                    if (adapter.upsertItem(imgId, entity)) {
                        updateEmptyViewState();
                    } else {
                        showLoading();
                    }
                }
            }

            @Override
            protected void onImgChanged(String imgId, int type, String data) {
                // Type 3 removes the item in the same way; type 2 checks for a pending transition
                // tag.
                if (type == 3) {
                    if (adapter != null) {
                        if (adapter.removeItem(imgId)) {
                            updateEmptyViewState();
                        } else {
                            showLoading();
                        }
                    }
                } else if (type == 2) {
                    String tag = TransitionAnimator.getInstance().takePendingTag(false);
                    // The animation runs only when this tab is primary and the pending tag equals
                    // the changed image id; if the fragment is not resumed, it is stored in
                    // pendingAction to run later.
                    if (isPrimary && tag != null && tag.equals(imgId)) {
                        // 跳走了 再执行 pendingAction
                        if (isResumed()) {
                            runPendingAction();
                            pendingAction = null;
                        } else {
                            pendingAction = this::runAction;
                        }
                    }
                }
                // Every image-change event, of any type, recomputes the header progress.
                updateProgressStats();
            }

            private void runAction() {
                runPendingAction();
            }

        };
        // After both callbacks are registered, the header is filled and the list load starts;
        // showLoading has to come after the adapter exists because it clears it.
        syncCallback.register();
        updateGuestState();
        reloadItems();
        showLoading();
    }

    private void runPendingAction() {
        // Each guard returns without animating: the fragment is not shown, no items are laid out,
        // the visible range runs past the item count, there is no pending tag, the tag is not in
        // the list, or no holder is bound at that position.
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }
        if (layoutManager == null || adapter == null) {
            return;
        }
        int startPos = layoutManager.findFirstVisibleItemPosition();
        int endPos = layoutManager.findLastVisibleItemPosition();
        if (startPos == -1 || endPos == -1) {
            return;
        }
        if (endPos > adapter.getItemCount()) {
            return;
        }
        String tag = TransitionAnimator.getInstance().takePendingTag(false);
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        int pos = adapter.findPosition(tag);
        if (pos == -1) {
            return;
        }
        // The cast assumes the holder at a work position is a MyWorkViewHolder.
        MyWorkViewHolder holder = (MyWorkViewHolder) views.recyclerView.findViewHolderForAdapterPosition(pos);
        if (holder == null) {
            return;
        }
        // play the pending transition onto the visible item with that tag
        playEnterAnimation(holder.imageView, holder.cardView);
    }

    private void onImageItemClick(int position, MyWorkItem item, ImageView imageView, Object imageSource) {
        Logger.logWithTag("SelfFragment2", "handleImgItemClick id=" + item.workName);
        // Debounce example: with lastClickTime 10,000 and now 10,600, the diff of 600 is under
        // 1000, so the tap is ignored and lastClickTime stays 10,000. A diff of zero or less is
        // not ignored.
        long now = System.currentTimeMillis();
        long diff = now - lastClickTime;
        if (diff < 1000 && diff > 0) {
            return;
        }
        lastClickTime = now;

        if (isDetached() || getActivity() == null) {
            return;
        }

        PbnAnalyze.MyWorkScreen.clickPic(item.workName);
        updateMaxPosition(position);
        // The tapped item's entity is copied into a new ImgEntity, which openDirect uses to open
        // the work.
        ImgEntity imgEntity = new ImgEntity();

        imgEntity.setId(item.workName);
        imgEntity.setImageUrl(item.getEntity().getImageUrl());
        imgEntity.setStatus(item.getEntity().getStatus());
        imgEntity.setExtraInfo(item.getEntity().getExtraInfo());
        int type = item.getEntity().getType();
        // Entity type 2 maps to "colored"; 1 and any other value map to "normal".
        switch (type) {
            case 2:
                imgEntity.setType("colored");
                break;
            case 1:
                imgEntity.setType("normal");
                break;
            default:
                imgEntity.setType("normal");
                break;
        }

        int size = item.getEntity().getSizeType();
        // Size type 1 maps to "normal" and 2 to "wallpaper"; any other value throws, so stored
        // works must carry one of these two.
        switch (size) {
            case 1:
                imgEntity.setSizeType("normal");
                break;
            case 2:
                imgEntity.setSizeType("wallpaper");
                break;
            default:
                throw new RuntimeException("unknown size type");
        }
        super.openDirect(position, imgEntity, imageView, imageSource, null);
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void clearPendingAction(ImgEntity entity) {
        super.clearPendingAction(entity);
        // After the base class clears the pending action, a show is recorded for this work with
        // MYWORK as its source.
        ShowRateAnalyze.beginShow(entity.getId(), ShowRateAnalyze.ShowFrom.MYWORK, (Integer) null);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAchieveBadge();
        // The rate-us prompt is only considered while this tab is the current one.
        if (isCurrentTab()) {
            RateUsManager.createIfEligible("self_page", handler, this);
        }
        if (adapter != null) {
            // Adapter holders are started here and released in onPause, so the two calls bracket
            // each resumed period.
            adapter.startHolders();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.releaseHolders();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the two callbacks that onViewCreated registers, so each new view registers
        // them exactly once again.
        isViewCreated = false;
        loginCallback.unregister();
        syncCallback.unregister();
    }

    /**
     * Stops the list load and detaches the receiver when the fragment itself is destroyed; the
     * login and sync callbacks are detached with the view, which registers them anew.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (broadcastManager != null && receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    private void updateAchieveBadge() {
        // Before onViewCreated, or before AchieveManager exists, the badge is left as it is.
        if (views == null || adapter == null) {
            return;
        }

        if (!AchieveManager.hasInstance()) {
            return;
        }

        // The count of new achievements becomes the header's badge value.
        int count = AchieveManager.getInstance().getNewCount(AchieveEventData.AchieveEvent.NONE);

        adapter.setHeaderValue(count);
    }

    private void updateGuestState() {
        // A missing or empty user id counts as a guest.
        if (!TextUtils.isEmpty(ColorUserManager.getUserId())) {
            isGuest = false;
        } else {
            isGuest = true;
        }
    }

    private void reloadItems() {
        // Only refreshes the header card; the list itself reloads through showLoading.
        loadItems();
    }

    private void loadWithParams(MyWorksAdapter.CardStyle style) {
        // selected mirrors the guest state; a signed-in user gets the avatar in title and the name
        // in thumbPath.
        style.selected = isGuest;

        if (!isGuest) {
            style.title = ColorUserManager.getUserAvatar();
            style.thumbPath = ColorUserManager.getUserName();
        }
        // When thumbPath is still empty, for a guest or a user without a name, the login string is
        // used; this needs an attached activity.
        if (TextUtils.isEmpty(style.thumbPath)) {
            style.thumbPath = getActivity().getResources().getString(R.string.pbn_login);
        }
        adapter.setHeaderInfo(this, style);
    }

    private void loadItems() {
        MyWorksAdapter.CardStyle style = new MyWorksAdapter.CardStyle();
        // Starting from stats keeps the last computed progress when the header is rebuilt after a
        // login change.
        stats.applyTo(style);
        loadWithParams(style);
    }

    private void showLoading() {
        // The list is cleared and the progress view shown before the load starts, and any earlier
        // load is cancelled first, so only the newest task is running.
        isLoading = true;
        adapter.clearItems();
        adapter.notifyDataSetChanged();

        setEmptyViewVisible(false);
        views.progressView.setVisibility(View.VISIBLE);
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadWorksTask(works -> onWorksLoaded(works));
        loadTask.start();
    }

    private void updateEmptyViewState() {
        setEmptyViewVisible(adapter.isEmpty());
    }

    private void setEmptyViewVisible(boolean visible) {
        views.emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onWorksLoaded(LoadWorksTask.WorksResult result) {
        // The result's priorityIndex is passed to the adapter together with the works.
        views.progressView.setVisibility(View.GONE);
        adapter.setItems(result.works, result.priorityIndex);
        adapter.notifyDataSetChanged();

        updateEmptyViewState();
        updateAchieveBadge();
        updateProgressStats();
    }

    private void updateProgressStats() {
        // Progress is only computed when the "myworkprocess" switch is on; otherwise the header
        // keeps what it has.
        if (!ABTestManager.getInstance().isSwitchOn("myworkprocess", "off")) {
            return;
        }
        MyWorksAdapter.CardStyle style = new MyWorksAdapter.CardStyle();
        List<MyWorkItem> items = adapter.getItems();
        // With no items the progress row is hidden, and that hidden state is stored in stats for
        // later rebuilds.
        if (items == null || items.size() == 0) {
            style.visibility = View.GONE;
            stats.visibility = style.visibility;
            loadWithParams(style);
            return;
        } else {
            style.visibility = View.VISIBLE;
        }
        int total = items.size();
        int finishCount = 0;
        for (MyWorkItem item : items) {
            if (item.getEntity().getStatus() == 2) {
                finishCount++;
            }
        }
        // Example: 3 finished out of 8 gives the text "3/8" and a progress of 3*1000/8 = 375, on a
        // scale of 0 to 1000. total is at least 1 here, so there is no division by zero.
        String progressInfo = finishCount + "/" + total;
        style.progress = (int) (finishCount * 1000f / total);
        style.fallbackUrl = progressInfo;
        stats.visibility = style.visibility;
        stats.progress = style.progress;
        stats.title = style.fallbackUrl;
        loadWithParams(style);
    }

    /**
     * Pads grid cells: outer edges get 18dp, and the gap between the two columns and above and
     * below each cell gets 4dp.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        int edgeSpacing;
        int itemSpacing;

        SpacingDecoration(Context context) {
            this.edgeSpacing = DimenUtil.dpToPx(context, 18);
            this.itemSpacing = DimenUtil.dpToPx(context, 4);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildPosition(view);
            // Position 0 gets no offsets; from 1 on, odd positions are the left column and even
            // ones the right.
            if (pos < 1) {
                return;
            }
            // Example: position 3 gives (3-1)%2 = 0, so it is a left cell with 18dp on its left
            // and 4dp on its right; position 4 is the mirror of it.
            boolean isLeft = (pos - 1) % 2 == 0;
            if (isLeft) {
                outRect.left = edgeSpacing;
                outRect.right = itemSpacing;
            } else {
                outRect.left = itemSpacing;
                outRect.right = edgeSpacing;
            }
            outRect.top = itemSpacing;
            outRect.bottom = itemSpacing;
        }
    }
}
