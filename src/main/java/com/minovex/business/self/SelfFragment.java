/*
 * Shows the user's works as a two-column grid under a progress header, loading them with
 * LoadWorksTask and keeping them current through image-change broadcasts. The first load waits
 * until both the view exists and onResult has marked the tab primary. When an image changes, its
 * item is updated in place and a reordered copy of the list is staged in orderedItems, then
 * swapped in on the next primary callback. Tapping an item loads its ImgEntity in the background
 * and passes it to openDirect. A missing file wipes the caches and broadcasts a removal.
 */
package com.minovex.business.self;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.analyze.ShowRateAnalyze;
import com.minovex.binding.AchieveListBaseBinding;
import com.minovex.business.achieve.AchieveActivity;
import com.minovex.business.animation.TransitionAnimator;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.business.library.bonus.DeeplinkManager;
import com.minovex.business.main.MainTabFragment;
import com.minovex.business.self.mywork.LoadWorksTask;
import com.minovex.business.self.mywork.MyWorkItem;
import com.minovex.business.self.mywork.MyWorkViewHolder;
import com.minovex.business.setting.SettingActivity;
import com.minovex.common.base.BooleanCallback;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.data.observer.ImgChangeBroadcaster;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.library.base.CollectionUtils;
import com.minovex.library.base.StringUtils;
import com.minovex.library.base.ToastUtils;
import com.tapgames.coloringtap.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own BooleanCallback: onResult receives whether this tab is currently the primary
 * one.
 */
public class SelfFragment extends MainTabFragment implements BooleanCallback {
    private static final String TAG = "SelfFragment";
    /**
     * Created and registered in onViewCreated and unregistered in onDestroyView, so it listens
     * only while the view exists.
     */
    private ImgChangeBroadcaster workObserver;

    private com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter wrapperAdapter;
    private boolean viewCreated;
    private SelfAdapter adapter;
    private LoadWorksTask loadTask;
    private boolean primary;
    private boolean loaded;

    /**
     * Set by placeItem when a changed item should move. onResult clears it and applies the staged
     * order on the next primary callback.
     */
    private boolean pendingMove;
    /**
     * Copies of the adapter items in the order to show next. The moved item is the original
     * object, not a copy.
     */
    private ArrayList<SelfItem> orderedItems;

    private TextView titleView;

    /**
     * Time of the last accepted tap; openItem drops taps that come less than 1000 ms later.
     */
    private long lastClickTime;

    private ProgressHeaderHolder headerHolder;

    /**
     * Registered in onCreate on the local broadcast manager and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    private LocalBroadcastManager localBroadcastManager;
    private ImgEntityLoadTask imgEntityLoadTask;
    private AchieveListBaseBinding binding ;


    /**
     * Keeps the highest grid position seen so far, whether from scrolling or from opening an item.
     * Lower values are ignored.
     */
    private void updateLastPosition(int newPosition) {
        if (newPosition > lastVisiblePosition) {
            lastVisiblePosition = newPosition;
        }
    }

    private GridLayoutManager layoutManager;


    /**
     * Stays -1 until a position is recorded.
     */
    private int lastVisiblePosition = -1;

    // region fragment life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        FragmentActivity activity = getActivity();
        // The receiver is registered only when an activity is attached at creation; onDestroy
        // checks both fields before unregistering.
        if (activity != null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("renewStepOkey");
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Refreshes the first adapter item whose imageId equals key_imgid and then
                    // stops. An empty id or a null adapter changes nothing.
                    if ("renewStepOkey".equals(intent.getAction())&&adapter!=null) {
                        String key_imgid = intent.getStringExtra("key_imgid");
                        if(!TextUtils.isEmpty(key_imgid)){
                            List<SelfItem> items = adapter.getItems();
                            for (int i = 0; i < items.size(); i++) {
                                SelfItem selfItem = items.get(i);

                                if(TextUtils.equals(selfItem.imageId,key_imgid)){
                                    adapter.notifyItemChanged(i);
                                    return;
                                }
                            }
                        }
                    }
                }
            };
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        }

    }

    @Override
    public void refresh() {
        // Adapter position 0 is the header, so this scrolls to the very top of the grid.
        binding.recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onResult(boolean bool) {
        Logger.log(TAG, "onSetPrimary " + bool);
        // primary is stored before the activity checks, so a later onViewCreated can still see
        // that the tab is primary.
        primary = bool;
        if (isDetached() || isHidden() || isRemoving()) {
            // avoid this method calls when the UI component is not active.
            return;
        }

        if (bool) {
            PbnAnalyze.MyWorkScreen.logShow();
        }
        // The first load runs on whichever of onResult(true) and onViewCreated comes second;
        // loaded limits it to once.
        if (primary && viewCreated && !loaded) {
            loaded = true;
            requestList();
        }
        // Applies a reorder staged by placeItem once the list has loaded. reloadList falls back to
        // a full load if nothing is staged.
        if (primary && pendingMove && loaded) {
            pendingMove = false;
            reloadList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAchieveBadge();
        // adapter is null before onViewCreated and after releaseResources, hence the null checks.
        if (adapter != null) {
            adapter.resumeHolders();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.pauseHolders();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
         binding  = DataBindingUtil
                .inflate(inflater, R.layout.layout_self, container,
                        false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The anonymous subclass sends every item tap, and every deeplink auto-open from
        // bindHolder, to openItem.
        adapter = new SelfAdapter(getContext()) {
            @Override
            protected void onItemImageClick(int pos, SelfItem item, ImageView imageView) {
                openItem(pos, item, imageView);
            }
        };

        // The wrapper puts the header at position 0. Data position equals wrapper position minus
        // getHeaderViewsCount, e.g. wrapper 3 with one header is item 2.
        wrapperAdapter  = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter(adapter);

        View header = getLayoutInflater().inflate(R.layout.item_mywork_title_cn, null);
        titleView = header.findViewById(R.id.tv_title);
        headerHolder = new ProgressHeaderHolder(header);
        wrapperAdapter.addHeaderView(header);

        layoutManager = new GridLayoutManager(getContext(), 2);

        binding.recyclerView.addItemDecoration(new SpaceDecoration(2));
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The header at position 0 spans both columns; every data item takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2; // 表示 设置几合一，position 为0 表示我的作品标题占满一行
                }
                return 1;
            }
        });

        binding.recyclerView.setAdapter(wrapperAdapter);


        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Feeds the last fully visible wrapper position into the running maximum.
                int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
                updateLastPosition(lastPos);
            }
        });


        header.findViewById(R.id.view_setting).setOnClickListener(this::onSettingClick);

        viewCreated = true;
        // Mirror of the check in onResult, for when the tab became primary before the view
        // existed.
        if (!loaded && primary) {
            loaded = true;
            requestList();
        }

        workObserver = new ImgChangeBroadcaster(getActivity()) {
            @Override
            protected void onImgChanged(String id, int type, String path) {
                List<SelfItem> selfItems = adapter.getItems();
                for (int i = 0 ; i < selfItems.size() ; ++ i) {
                    SelfItem item = selfItems.get(i);
                    // Only the first item with this id is handled; the method returns right after
                    // it.
                    if (item.imageId.equals(id)) {
                        // Type 3 means the work was removed. Any other type is an update, and type
                        // 2 means it is finished.
                        if (type != 3) {
                            // The match animation runs only for the image tagged on
                            // TransitionAnimator while this tab is primary. If the fragment is not
                            // resumed, it is stored in pendingAction instead of played.
                            if (id.equals(TransitionAnimator.getInstance().takePendingTag(false))
                                    && SelfFragment.this.primary) {  // in my work list
                                if (SelfFragment.this.isResumed()) {
                                    playMatchAnimation();
                                    pendingAction = null;
                                } else {
                                    pendingAction = this::runMatchAnimation;
                                }
                            }
                            boolean finished = type == 2;
                            // This needs at least one row for the id, because get(0) throws on an
                            // empty result.
                            MyWorkEntity dbData = ColorImageRepo.getInstance().getDatabase().myWorkDao().findById(id).get(0);
                            item.work.getEntity().setProgress(dbData.getSavedProgress());
                            // Finished works get color type 2 and others get 1, which
                            // startColoring later maps to "colored" and "normal".
                            item.work.getEntity().setColorType(finished ? 2 : 1);
                            item.work.getEntity().setPath(path);
                            adapter.notifyItemChanged(i);

                            // Stages a new order but does not reorder the visible list now.
                            placeItem(i, finished, selfItems);
                        } else {
                            adapter.getItems().remove(i);
                            adapter.notifyItemRemoved(i);
                            // Removing the last item switches to the empty view without reloading.
                            if (adapter.getItems().size() == 0) {
                                setEmptyState(true);
                            }
                        }
                        // Recounts the header's completed/total after any update or removal.
                        runPendingAction();

                        return;
                    }
                }

                //未找到任务，重新加载我的作品列表
                requestList();
            }

            private void runMatchAnimation() {
                playMatchAnimation();
            }
        };

        workObserver.register();

        // With achievements disabled, both the entry and its badge stay hidden and no click
        // handler is set.
        if (!AchieveManager.isEnabled()) {
            binding.achieveEntry.setVisibility(View.GONE);
            binding.achieveCount.setVisibility(View.GONE);
        } else {
            setupAchieveClick();
        }


    }

    private void onSettingClick(View view) {
        openSettings();
    }

    private void runPendingAction() {
        // The header progress is updated only when ABTestManager reports the myworkprocess switch
        // on. Otherwise the header is left as it is.
        if (!ABTestManager.getInstance().isSwitchOn("myworkprocess", "off")) {
            return;
        }
        List<SelfItem> data = adapter.getItems();
        // With no items, the completion area is hidden and no ratio is computed, which also avoids
        // dividing by zero below.
        if(data==null||data.size()==0){
            headerHolder.completeView.setVisibility(View.GONE);
            return;
        }
        headerHolder.completeView.setVisibility(View.VISIBLE);
        int all = data.size();
        int completeNum = 0;
        for (SelfItem selfItem : data) {
            // Counts items whose entity status is 2 as complete.
            if(selfItem.work.getEntity().getStatus()==2){
                completeNum++;
            }
        }

        String percentTxt=completeNum+"/"+all;
        headerHolder.percentText.setText(percentTxt);

        // Scales the ratio to thousandths, e.g. 3 complete of 4 gives 750 and shows "3/4".
        int userProgress = (int) (completeNum * 1000F / all);

        headerHolder.updateProgress(userProgress);
    }


    private void setupAchieveClick() {
        binding.achieveEntry.setOnClickListener(this::onAchieveClick);
    }

    private void onAchieveClick(View view) {
        PbnAnalyze.MyWorkScreen.clickAch();
        AchieveActivity.start(getActivity(), null, "mywork");
    }

    private void updateAchieveBadge() {
        if (binding == null || binding.achieveCount == null) {
            return;
        }
        if (!AchieveManager.isEnabled()) {
            return;
        }

        // The badge shows the achievement count for the NONE event and is hidden when the count is
        // 0.
        int count = AchieveManager.getInstance().getCount(AchieveEventData.AchieveEvent.NONE);

        binding.achieveCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        binding.achieveCount.setText(String.valueOf(count));
    }



    /**
     * Builds the next order from the current list. Example: with items [A,B,C,D] and C updated but
     * not finished, orderedItems becomes [C,A,B,D]; a finished C goes after the last work without
     * an info file. If a move is already pending, the staged order is dropped instead, and the
     * next primary callback does a full reload.
     */
    private void placeItem(int i, boolean finished, List<SelfItem> selfItems) {
        if (pendingMove) {
            if (orderedItems != null) {
                orderedItems.clear();
            }
            orderedItems = null;
            return;
        }

        orderedItems = new ArrayList<>();
        for (SelfItem item : selfItems) {
            orderedItems.add(item.copyItem());
        }

        // An index out of range or a list of one item leaves nothing to move, so the staging is
        // cleared.
        if (CollectionUtils.isEmpty(orderedItems) || i >= orderedItems.size() || orderedItems.size() <= 1) {
            resetPending();
            return;
        }

        pendingMove = true;
        // Removes the copy at i and inserts the original item at the chosen index in the list of
        // copies.
        orderedItems.remove(i);
        int index;
        if (!finished) {
            index = 0;
        } else {
            index = findInsertPosition();
        }
        orderedItems.add(index, selfItems.get(i));
    }

    private void resetPending() {
        orderedItems = null;
        pendingMove = false;
    }

    /**
     * Scans from the end for the last item without an info file and returns the slot after it.
     * Example: for [X,Y,Z] where only Z has an info file, it returns 2, so the item goes before Z.
     * It returns 0 when every item has one.
     */
    private int findInsertPosition() {
        int i = orderedItems.size() - 1;
        for (; i >= 0; --i) {
            if (!ColorWorkStore.hasInfoFile(orderedItems.get(i).imageId)) {
                i ++;
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Matches the register call in onViewCreated. A recreated view registers a fresh observer.
        workObserver.unregister();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending list or entity load from calling back into a destroyed
        // fragment; cancelled AsyncTasks skip onPostExecute.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (imgEntityLoadTask != null) {
            imgEntityLoadTask.cancel(true);
        }
        if (localBroadcastManager != null && receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    private void openSettings() {
        PbnAnalyze.MyWorkScreen.clickSetting();
        SettingActivity.start(getActivity());
    }
    // endregion

    // region color an image
    private void openItem(final int pos, SelfItem item, ImageView imageView) {
        // ignore clicks within one second of the previous one
        long currentTime = System.currentTimeMillis();
        long timeGap = currentTime - this.lastClickTime;
        // A gap of 0 or less is not treated as a double tap, so equal timestamps or a clock moved
        // backwards never block a tap.
        if (timeGap > 0 && timeGap < 1000) {
            return;
        }
        PbnAnalyze.MyWorkScreen.clickPic(item.imageId);
        this.lastClickTime = currentTime;
        if (getActivity() == null) {
            return;
        }

        // Only one entity load runs at a time. A newer tap cancels the older load, whose callback
        // then never fires.
        if (imgEntityLoadTask != null) {
            imgEntityLoadTask.cancel(true);
        }
        File imgFile = ColorCachePaths.resolveThumbFile(item.imageId);
        // Without a cached thumbnail the work is treated as broken and removed, and no entity load
        // starts.
        if (!imgFile.exists()) {
            onMissingResource(pos, item, imageView);
            return;
        }
        // An opened item counts as a visited position, just like a scrolled-to one.
        updateLastPosition(pos);

        // The load first tries ColorWorkStore and then the database; startColoring runs on the
        // main thread with the result.
        imgEntityLoadTask = new ImgEntityLoadTask(entity -> startColoring(pos, item, imageView, imgFile, entity));
        imgEntityLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.imageId);
    }

    private void startColoring(final int pos, SelfItem item, ImageView imageView, File imgFile,
            ImgEntity entity) {
        // A null entity means neither the cache nor the database has the image, and it is handled
        // the same way as a missing thumbnail.
        if (entity == null) {
            onMissingResource(pos, item, imageView);
            return;
        }

        // Progress and status come from the work entity, which onImgChanged keeps current, not
        // from the loaded ImgEntity.
        MyWorkEntity info = item.work.getEntity();
        entity.setProgress(info.getProgress());
        entity.setStatus(info.getStatus());
        // Size type 1 becomes "normal" and 2 becomes "wallpaper"; any other value throws, and the
        // item does not open.
        if (info.getSizeType() == 1) {
            entity.setSizeType("normal");
        } else if (info.getSizeType() == 2) {
            entity.setSizeType("wallpaper");
        } else {
            throw new RuntimeException("unknown size type");
        }
        int type = info.getColorType();
        // Color type 2 becomes "colored"; every other value, including 1, becomes "normal".
        if (type == 2) {
            entity.setColorType("colored");
        } else if (type == 1) {
            entity.setColorType("normal");
        } else {
            entity.setColorType("normal");
        }

        openDirect(pos, entity, imageView, imgFile, null);
    }

    @Override
    protected void clearPendingAction(ImgEntity entity) {
        ShowRateAnalyze.beginShow(entity.getId(), ShowRateAnalyze.ShowFrom.MYWORK, (Integer) null);
    }

    private void onMissingResource(int pos, SelfItem item, ImageView imageView) {
        // After wiping the caches, it broadcasts change type 3 so the observer removes the item,
        // or reloads the list if it is not found. Without a context the caches are still deleted,
        // but the list is not updated.
        ToastUtils.showToast(R.string.pbn_err_msg_res_not_found);
        ColorWorkStore.deleteAllCaches(item.imageId);

        Context context = getContext();
        if (context == null) {
            return;
        }
        ImgChangeBroadcaster.sendImgChange(context, item.imageId, 3);
    }

    @Override
    protected void loadThumbnailAfterCheck(int position, ImgEntity item, ImageView imageView,
            Object data, String filePath, boolean initialLoading) {
        super.loadThumbnailAfterCheck(position, item, imageView, data, filePath, initialLoading);
    }
    // endregion

    // region load list
    private void reloadList() {
        // Shows the staged order if placeItem left one, otherwise reloads everything.
        if (orderedItems == null) {
            requestList();
        } else {
            showItems(orderedItems);
        }
    }

    private void requestList() {
        // A fresh load discards any staged reorder and cancels a load already running.
        resetPending();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        setLoadingState(true);
        loadTask = new LoadWorksTask(this::onLoadResult);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onLoadResult(LoadWorksTask.WorksResult result) {
        // result.works may be null, in which case buildItems shows the empty state.
        buildItems(result.works);
    }

    private void showItems(List<SelfItem> items) {
        setLoadingState(false);
        // A null or empty list clears the adapter and shows the empty view.
        if (items == null || items.size() == 0) {
            adapter.getItems().clear();
            adapter.notifyDataSetChanged();
            setEmptyState(true);
        } else {
            // The deeplink lookup runs before the adapter is refilled, so the matched item's
            // pendingOpen flag is already set when it is bound and bindHolder opens it.
            int jumpPos = findDeeplinkPosition(items);

            adapter.getItems().clear();
            adapter.getItems().addAll(items);
            adapter.notifyDataSetChanged();

            if (jumpPos >= 0) {
                // Converts to a wrapper position, e.g. item 3 with one header scrolls to 4.
                binding.recyclerView.scrollToPosition(jumpPos + wrapperAdapter.getHeaderViewsCount());
            }

            setEmptyState(false);
        }
        // Header progress is recomputed on every list display, empty lists included.
        runPendingAction();
    }

    /**
     * Wraps each MyWorkItem in a SelfItem whose imageId is the work's workName.
     */
    private void buildItems(List<MyWorkItem> works) {

        if (works == null) {
            showItems(null);
            return;
        }
        List<SelfItem> items = new LinkedList<>();
        for (MyWorkItem work : works) {
            items.add(new SelfItem(work.workName, work));
        }

        showItems(items);
    }

    private int findDeeplinkPosition(List<SelfItem> items) {
        // The deeplink is consumed here only when it matches "coloring". Only the first item with
        // its image id is marked for opening.
        DeeplinkData deeplinkData = DeeplinkManager.getInstance().consumeIfMatch("coloring");
        if (deeplinkData != null && !StringUtils.isEmpty(deeplinkData.getImageId())) {
            for (int i = 0 ; i < items.size() ; ++ i) {
                if (items.get(i).imageId.equals(deeplinkData.getImageId())) {
                    items.get(i).pendingOpen = true;
                    return i;
                }
            }
        }
        return -1;
    }

    private void setEmptyState(boolean empty) {
        if (empty) {
            binding.emptyView.setVisibility(View.VISIBLE);
            binding.emptyImage.setImageResource(R.drawable.img_my_works_no_pic);
            binding.emptyText.setText(R.string.pbn_placement_mywork_empty);
            applyTypeface(binding.emptyText);
        } else {
            binding.emptyView.setVisibility(View.GONE);
            binding.emptyImage.setImageDrawable(null);
            binding.emptyText.setText("");
        }
    }

    /**
     * Showing the loader also hides the empty view. Hiding it leaves the empty view to
     * setEmptyState.
     */
    private void setLoadingState(boolean loading) {
        if (loading) {
            binding.loadingView.setVisibility(View.VISIBLE);
            binding.emptyView.setVisibility(View.GONE);
        } else {
            binding.loadingView.setVisibility(View.GONE);
        }
    }
    // endregion

    // region play animation
    private void playMatchAnimation() {
        if (isDetached() || isHidden() || isRemoving()) {
            return;
        }
        if (layoutManager == null) {
            return;
        }

        // These are wrapper positions, so the header counts as position 0.
        int startPos = layoutManager.findFirstVisibleItemPosition();
        int endPos = layoutManager.findLastVisibleItemPosition();

        if (startPos == RecyclerView.NO_POSITION || endPos == RecyclerView.NO_POSITION) {
            return;
        }
        if (endPos > adapter.getItemCount()) {
            return;
        }

        String pendingId = TransitionAnimator.getInstance().takePendingTag(false);
        // Without a pending tag, nothing is looked up or animated.
        if (StringUtils.isEmpty(pendingId)) {
            return;
        }

        MyWorkViewHolder holder = null;
        int headerCount = wrapperAdapter.getHeaderViewsCount();
        // Example: with one header and visible range 0..4, position 0 is skipped and positions
        // 1..4 map to items 0..3.
        for (int i = startPos ; i <= endPos ; ++ i) {
            int dataPos = i - headerCount;
            if (dataPos < 0) {
                continue;
            }
            if (dataPos >= adapter.getItemCount()) {
                break;
            }
            SelfItem item = adapter.getItems().get(dataPos);
            if (pendingId.equals(item.imageId)) {
                Logger.log(TAG, "startColorMatrixAnimation id:" + pendingId);
                // The holder is looked up by wrapper position i, not by the data index.
                RecyclerView.ViewHolder viewHolder = binding.recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder instanceof MyWorkViewHolder) {
                    holder = (MyWorkViewHolder) viewHolder;
                }
                break;
            }
        }
        if (holder == null) {
            return;
        }

        playEnterAnimation(holder.imageView, holder.cardView);
    }
    // endregion

    @Override
    protected void releaseResources() {
        adapter = null;
    }

    @Override
    protected void onColorStarted(String id) {

    }

    @Override
    protected void onColorLoaded(String id) {

    }

    @Override
    protected String getSourceTag(String id) {
        return null;
    }

    /**
     * Adds spacing around grid cells. The outer side of each cell gets the wider s26 gap and the
     * side facing the other column gets s8.
     */
    class SpaceDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int normalVerticalOffset;
        private int specialVerticalOffset;

        SpaceDecoration(int spanCount) {
            this.spanCount = spanCount;
            normalVerticalOffset = App.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.s8);
            specialVerticalOffset = App.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.s26);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            parent.getAdapter().getItemCount();
            // Position 0 is the full-width header and gets no offsets.
            if (position > 0) {
                // Every data cell gets a bottom gap of twice s8.
                outRect.bottom = normalVerticalOffset *  2;
                // 左右间隔 和RecyclerView的设置有关

                if (position % spanCount == 1) {
                    // The header shifts data cells by one, so odd positions such as 1 and 3 sit in
                    // the left column and get the wide gap on their left.
                    outRect.left = specialVerticalOffset;
                    outRect.right = normalVerticalOffset;
                } else if (position % spanCount == 0) {
                    // Even positions such as 2 and 4 are in the right column and get the wide gap
                    // on their right.
                    outRect.left = normalVerticalOffset;
                    outRect.right = specialVerticalOffset;
                } else {
                    outRect.left = specialVerticalOffset;
                    outRect.right = normalVerticalOffset;
                }

            }
        }

    }

}
