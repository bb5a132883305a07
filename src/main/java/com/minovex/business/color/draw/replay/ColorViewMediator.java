/*
 * Binds the fill image view to the color selection list. It builds one list item per plan region
 * and turns taps on list items into block selections on the image. It also reacts to fill progress
 * from the image by updating item counts, completing items and moving the selection to a
 * neighbouring item. The scale and center captured when the image becomes ready serve as the
 * reference for resetting the view and for the optional double-tap zoom. setupImageListener must
 * run before hint checks or list taps, because it supplies the tip helper; setupBoard installs the
 * list and image listeners.
 */
package com.minovex.business.color.draw.replay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieDrawable;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.business.color.cache.ColorCachePaths;
import com.minovex.business.color.draw.guide.GuideHintController;
import com.minovex.business.color.draw.lottie.LottieProvider;
import com.minovex.business.color.feedback.FeedbackHelper;
import com.minovex.business.color.widget.ColorItem;
import com.minovex.business.color.widget.ColorItemListener;
import com.minovex.business.color.widget.ColorSelectionView;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.ColorByNumListener;
import com.minovex.color.fill.data.core.source.ColorSource;
import com.minovex.color.fill.view.gestures.GestureImageView;
import com.minovex.color.fill.view.gestures.decoder.RegionDecoder;
import com.minovex.data.model.ColorPlan;
import com.minovex.data.model.PlanRegion;
import com.minovex.library.base.MemoryUtil;
import com.minovex.ui.tip.TipDialogHelper;
import com.tapgames.coloringtap.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ColorViewMediator {

    private final RelativeLayout container;
    private final FillColorImageView imageView;
    private final ColorSelectionView colorView;
    private final Handler handler;
    private GuideHintController recorder;
    /**
     * 画面显示后，初始缩放、中心
     */
    private float scale;
    /**
     * Paired with scale: both are taken from the image in onImageReady; a later size change
     * replaces scale but keeps this center.
     */
    private PointF center;
    /**
     * Number of fill tasks already executed, read once in setupBoard; later fills do not update
     * it.
     */
    private int taskCount;
    private LottieProvider hintProvider;
    private FeedbackHelper paletteLoader;
    /**
     * Set by both image callbacks, including the error path, so it marks that loading ended rather
     * than that it succeeded.
     */
    private boolean ready;
    private final boolean initialized;
    /**
     * Mirrors the last value passed to setTouchLocked; other paths toggle list touch directly
     * without updating it.
     */
    private boolean touchLocked;
    /**
     * Holds {blockNo, color} of the current selection, or null when nothing is selected.
     */
    private int[] selectedPoint;
    private MediatorCallback callback;
    private TipDialogHelper toaster;
    private DoubleHitDetector doubleHitDetector;


    /**
     * Receives fill events from the image view. The color list becomes untouchable when a fill
     * starts and touchable again when progress arrives or a block is unselected, so the color
     * cannot be switched mid-fill.
     */
    private ColorByNumListener colorListener = new ColorByNumListener() {
        @Override
        public void onFillStart() {
            setTouchLocked(true);
        }

        @Override
        public void onFillProgress(int blockNo, int current, int target, int hitCount) {
            setTouchLocked(false);
            // blockNo is the item's id, which is its plan-region index. The adapter position can
            // differ from it once completed items are removed, so it is looked up; a negative
            // result means the item is no longer listed.
            int pos = colorView.getAdapter().getPositionById(blockNo);
            if (pos < 0) {
                Logger.error("ColorViewMediator", "display item not found, block=" + blockNo);
                return;
            }
            ColorItem item = colorView.getData().get(pos);
            item.total = target;
            item.filled = current;
            // Block finished: the item is locked and the image selection is dropped. Selection
            // then moves to a neighbour: the first visible item after it, or the last visible one
            // before it when the item is at or after the last entry.
            if (current == target) {
                item.locked = true;
                item.disabled = false;
                item.selected = false;
                clearSelection();

                colorView.setEnableTouch(false);

                // A finished item that is off screen is removed from the adapter right away; one
                // that is on screen stays and the list is only refreshed.
                if (!colorView.isItemVisible(pos)) {
                    colorView.setEnableTouch(false);
                    int nextPosition;
                    int id = item.position;
                    if(!colorView.getAdapter().isAtOrAfterLast(id)){
                        nextPosition = colorView.getAdapter().findFirstVisibleAfter(item.position);
                    }else {
                        nextPosition = colorView.getAdapter().findLastVisibleBefore(item.position);
                    }
                    ColorItem nextItem = colorView.getData().get(nextPosition);
                    colorView.setItemSelected(colorView.getFirstVisibleAfter(item.position));
                    selectBlock(nextItem.position, Color.parseColor(nextItem.colorHex));
                    colorView.setItemSelected(nextItem.position);
                    colorView.getAdapter().notifyItemChanged(nextPosition);
                    colorView.getAdapter().removeItem(item, item.position);
                } else {
                    int id = item.position;
                    int nextPosition = -1;
                    if(!colorView.getAdapter().isAtOrAfterLast(id)){
                        nextPosition = colorView.getAdapter().findFirstVisibleAfter(item.position);
                    }else {
                        nextPosition = colorView.getAdapter().findLastVisibleBefore(item.position);
                    }
                    ColorItem nextItem = colorView.getData().get(nextPosition);
                    selectBlock(nextItem.position, Color.parseColor(nextItem.colorHex));
                    colorView.setItemSelected(nextItem.position);
                    colorView.refresh();
                }

            } else {
                // Partial progress: the item stays unlocked but is marked disabled until its
                // filled count reaches the target.
                item.locked = false;
                item.disabled = true;
                colorView.refresh();
            }
            if (callback != null) {
                callback.onProgressUpdated(blockNo, current, target);
            }
            if (recorder != null) {
                // The guide is told it has started only when this progress event completed a
                // block.
                recorder.setGuideStarted(current == target);
            }
            if (hintProvider != null) {
                // hitCount is what decides which hint animation levels are unlocked.
                hintProvider.unlockLevelAsync(hitCount);
            }
        }

        @Override
        public void onFillComplete() {
        }

        @Override
        public void onBlockSelected(int block, int hitCount) {

            // Haptic and sound feedback come before the selection is forwarded to the callback.
            if (paletteLoader != null) {
                paletteLoader.vibrate();
            }
            if (paletteLoader != null) {
                paletteLoader.playColorComplete();
            }

            if (callback != null) {
                callback.onBlockSelected(block, hitCount);
            }


        }

        @Override
        public void onBlockUnselected(int block, int hitCount) {
            setTouchLocked(false);
            if (callback != null) {
                callback.onBlockUnselected(block, hitCount);
            }
        }

        @Override
        public boolean isLocked() {
            return false;
        }
    };

    /**
     * Only stores the views and the handler; nothing is drawn or listened to until
     * setupImageListener and setupBoard are called.
     */
    public ColorViewMediator(RelativeLayout container, FillColorImageView imageView, ColorSelectionView colorView, Handler handler) {
        this.container = container;
        this.imageView = imageView;
        this.colorView = colorView;
        this.handler = handler;

        this.initialized = true;
    }

    public boolean isReady() {
        return ready;
    }

    public float getScale() {
        return scale;
    }

    public PointF getCenter() {
        return center;
    }

    public void initLoader(Context ctx) {
        // Creates the feedback helper once; later calls keep the first instance.
        if (paletteLoader == null) {
            paletteLoader = new FeedbackHelper().init(ctx);
        }
    }

    public int[] getHints() {
        // null until setupBoard has supplied a hint provider.
        if (hintProvider == null) {
            return null;
        }
        return hintProvider.getUnlockedLevels();
    }

    public void setCallback(MediatorCallback callback) {
        this.callback = callback;
    }


    public int[] getSelectedPoint() {
        if (selectedPoint == null) {
            return null;
        }
        // Returns a fresh copy, so callers cannot change the stored selection.
        return new int[]{selectedPoint[0], selectedPoint[1]};
    }

    public void selectBlock(int blockNo, int color) {
        // An idle guide hint is cancelled first. The image and the stored point are updated next,
        // and only then is a hint scheduled for the new block and onBlockFilled sent.
        clearRecording();

        imageView.setSelectedBlock(blockNo, color);

        // The stored array is reused once it exists rather than reallocated on each selection.
        if (selectedPoint == null) {
            selectedPoint = new int[]{blockNo, color};
        } else {
            selectedPoint[0] = blockNo;
            selectedPoint[1] = color;
        }

        recordSelection(blockNo, color);

    }

    /**
     * The guide hint is scheduled only while the recorder exists (the guide not yet shown);
     * onBlockFilled is sent either way.
     */
    private void recordSelection(int blockNo, int color) {
        if (recorder != null) {
            recorder.scheduleHint(blockNo, color);
        }
        if (callback != null) {
            callback.onBlockFilled(blockNo);
        }
    }

    private void clearRecording() {
        if (recorder != null) {
            recorder.cancelIfIdle();
        }

    }

    public void clearSelection() {
        // Clears the image's selected block and the stored point without sending any callback.
        imageView.setSelectedBlock(null, 0);
        selectedPoint = null;
    }

    public void triggerFill() {
        // Animates back to the reference scale and center from onImageReady. A null builder or a
        // failing start, as before the view is laid out, is only logged.
        GestureImageView.AnimationBuilder builder = imageView.animateScaleAndCenter(scale, center);
        if (builder != null) {
            try {
                builder.start();
            } catch (Exception e) {
                Logger.error("ColorViewMediator", "view not ready:", e.getMessage());
            }

        } else {
            Logger.error("ColorViewMediator", "view not ready");
        }
    }

    /**
     * @return true if should continue
     */
    public boolean checkHintAvailable() {
        Integer selectedBlockNo = imageView.getSelectedBlockNo();
        if (selectedBlockNo == null) {
            // Needs the tip helper from setupImageListener; without a selected block the user is
            // told to pick a color first.
            toaster.showTip(R.string.pbn_draw_hint_pick_color);
            return false;
        }
        Set<Integer> areas = imageView.getBlockAreas(selectedBlockNo, false);
        // A null or empty area set for the selected block is reported as the block being already
        // completed.
        if (areas == null || areas.size() == 0) {
            toaster.showTip(R.string.pbn_draw_hint_block_already_completed);
            return false;
        }
        return true;
    }

    public void applyTip() {
        Logger.info("ColorViewMediator", "processTips");
        Integer selectedBlockNo = imageView.getSelectedBlockNo();
        if (selectedBlockNo == null) {
            return;
        }

        Set<Integer> areas = imageView.getBlockAreas(selectedBlockNo, false);
        if (areas == null || areas.size() == 0) {
            return;
        }

        // Repeats the checks of checkHintAvailable without tips, then animates to whichever area
        // the set's iterator yields first.
        int area = areas.iterator().next();
        imageView.animateToArea(area);
    }

    public int getTaskCount() {
        return taskCount;
    }

    private void setTouchLocked(boolean value) {
        touchLocked = value;
        if (value) {
            colorView.setEnableTouch(false);
        } else {
            colorView.setEnableTouch(true);
        }
    }

    public boolean isTouchLocked() {
        return touchLocked;
    }

    public void setupImageListener(ColorPlan colorPlan, TipDialogHelper toaster) {
        // Pans are limited with a value of 3. The tip helper is stored here for later hint checks
        // and list taps.
        imageView.setPanLimit(3);
        this.toaster = toaster;
        imageView.setOnImageEventListener(new GestureImageView.GestureListener() {
            @Override
            public void onError(Exception e) {
                // A load error deletes the cached origin file for this plan id and reports not
                // ready.
                ColorCachePaths.resolveOriginFile(colorPlan.getId()).delete();
                ready = true;
                if (callback != null) {
                    callback.onReadyChanged(false);
                }
            }

            @Override
            public void onImageReady() {
                ready = true;
                // The view's state at this moment becomes the reference for triggerFill,
                // zoomToBlock and onScaleChanged.
                scale = imageView.getScale();
                center = imageView.getCenter();
                imageView.setOnSizeChangeListener(new Runnable() {
                    @Override
                    public void run() {
                       // After a size change the reference scale becomes the view's minimum scale;
                       // center is left as it was.
                       scale = imageView.getMinScale();
                    }
                });
                imageView.setOnFillFirstAreaCallback(() -> notifyFillFirstArea());
                if (callback != null) {
                    callback.onReadyChanged(true);
                }
                Logger.debug("[memory] " + MemoryUtil.getUsage());
            }

            private void notifyFillFirstArea() {
                if(callback != null){
                    callback.onFillFirstArea();
                }
            }

            @Override
            public void onRegionTapped(RegionDecoder screen2Source, int[] screenPt) {
                if (callback != null) {
                    callback.onGestureEvent(screen2Source, screenPt);
                }
            }
        });
    }

    private String trimText(ColorPlan colorPlan, String color) {
        // Returns the trimmed color string, or an empty string for null or empty input.
        int len = color == null ? 0 : color.length();
        if (len > 0) {
            return color.trim();
        }
        return "";
    }

    public void setupBoard(ColorPlan colorPlan, ColorSource source, LottieProvider hintProvider, LottieDrawable lottieDrawable) {

        // Attaches the color source and the fill listener before reading counts from the image,
        // since the counts below come from it.
        imageView.setColorSource(source);
        imageView.setColorByNumListener(colorListener);

        imageView.setNumberEnable(false);

        taskCount = imageView.getExecutedTask().size();

        PlanRegion[] planRegions = colorPlan.getPlan();
        List<ColorItem> dataSet = new ArrayList<>(planRegions.length);

        // One list item per plan region: position is the region index, colorIndex is one-based,
        // total is the region's area count and filled comes from the image. Three regions give
        // positions 0, 1, 2 and color indexes 1, 2, 3.
        for (int i = 0, size = planRegions.length; i < size; i++) {
            ColorItem item = new ColorItem();
            item.selected = false;
            item.total = planRegions[i].areas.size();
            item.colorHex = trimText(colorPlan, planRegions[i].color);
            item.position = i;
            item.colorIndex = i + 1;
            item.filled = imageView.getFillCompleteCount(i);
            dataSet.add(item);

        }
        colorView.updateData(dataSet, true);

        // The first item is selected after a delay.
        autoSelectFirst(dataSet);

        colorView.setOnColorClickListener(new ColorItemListener() {
            @Override
            public void onColorChanged(int position, ColorItem newColor) {

                Integer selectedBlockNo = imageView.getSelectedBlockNo();
                int blockNo = newColor.position;
                // Tapping the color that is already selected does nothing.
                if (selectedBlockNo != null && selectedBlockNo == blockNo) {
                    return;
                }
                long currentQueenSize = imageView.getCurrentQueenSize();
                // More than 50 queued operations refuses the change with a busy tip: 50 is still
                // accepted, 51 is not.
                if (currentQueenSize > 50) {
                    toaster.showTipText(App.getInstance().getString(R.string.pbn_err_msg_too_busy));
                    return;
                }

                colorView.setItemSelected(blockNo);
                colorView.refresh();
                selectBlock(blockNo, Color.parseColor(newColor.colorHex));

                if (callback != null) {
                    callback.onColorClicked(position, newColor);
                }
            }


        });

        imageView.setOnStateChangedListener(new GestureImageView.StateListener() {
            @Override
            public void onStateChanged(float newScale, int origin) {
                if (callback != null) {
                    // Passes the new scale together with the reference scale from onImageReady.
                    callback.onScaleChanged(newScale, scale);
                }
            }

            @Override
            public void onStateChanged(float newScale, PointF center, int origin) {
                super.onStateChanged(newScale, center, origin);
            }
        });

        // When the list removes an item, focus scrolls to a neighbouring item.
        colorView.setItemRemoveListener(this::focusBlock);

        imageView.setEnableTouch(true);

        // The guide controller is recreated on each setupBoard call.
        recorder = GuideHintController.create(container, imageView, handler);

        this.hintProvider = hintProvider;
        if (lottieDrawable != null) {
            imageView.setLottieDrawable(lottieDrawable);
        }

        if (this.hintProvider != null) {
            // A hint animation that finishes loading later replaces the one set just above.
            this.hintProvider.setLoadListener(imageView::setLottieDrawable);
        }

        // Without this switch doubleHitDetector stays null, and recordDoubleHit and
        // cancelDoubleHit do nothing.
        if (ABTestManager.getInstance().isSwitchOn("doublehit", "off")) {
            doubleHitDetector = new DoubleHitDetector((x, y) -> zoomToBlock(x, y), imageView);
        }
    }

    private void focusBlock(int position) {

        // Picks the neighbour of the removed item by the same rule as fill completion, disables
        // list touch and scrolls on a later handler turn.
        if(colorView.getAdapter().getVisibleCount() > 0) {
            int id = position;
            int nextPosition = -1;
            if(!colorView.getAdapter().isAtOrAfterLast(id)){
                nextPosition = colorView.getAdapter().findFirstVisibleAfter(id);
            }else {
                nextPosition = colorView.getAdapter().findLastVisibleBefore(id);
            }
            ColorItem nextItem = colorView.getData().get(nextPosition);
            colorView.setEnableTouch(false);
            handler.post(() -> scrollToItem(nextItem));
        }
    }

    private void scrollToItem(ColorItem nextItem) {
        // The item is found again by id because its adapter position may have changed since it was
        // chosen. Touch is re-enabled even when the item is gone.
        int nextPosition = colorView.getAdapter().getPositionById(nextItem.position);
        if(nextPosition != -1) {
            colorView.getRecyclerView().smoothScrollToPosition(nextPosition);
        }
        colorView.setEnableTouch(true);
    }

    private void zoomToBlock(int x, int y) {
        // A double hit near the reference scale zooms in; otherwise the view resets. With
        // reference 1.0, a current scale of 1.005 zooms to 3.0 at the tap, while 2.5 returns to
        // 1.0.
        float scale = imageView.getScale();
        float diff = Math.abs(scale - this.scale);
        if (diff < 0.01f) {
            handler.post(() -> ColorViewMediator.this.zoomAt(x, y));
        } else {
            handler.post(this::triggerFill);
        }
    }

    private void zoomAt(int x, int y) {
        imageView.animateToPoint(x, y, this.scale * 3);
    }

    private void autoSelectFirst(List<ColorItem> list) {
        // Only runs when the list shows at least one item. List touch stays disabled until
        // selectItem re-enables it 2000 ms later.
        if(colorView.getAdapter().getVisibleCount() > 0) {
            ColorItem item = list.get(0);
            colorView.setEnableTouch(false);
            handler.postDelayed(() -> ColorViewMediator.this.selectItem(item), 2000);
        }
    }

    private void selectItem(ColorItem item) {
        colorView.setItemSelected(item.position);
        colorView.refresh();
        selectBlock(item.position, Color.parseColor(item.colorHex));

        // Scrolls by visible position, since the item's id and its place in the list can differ.
        int positionByIndex = colorView.getAdapter().getVisiblePosition(item.position);

        colorView.getRecyclerView().smoothScrollToPosition(positionByIndex);
        colorView.setEnableTouch(true);
    }

    public void release() {
        // Frees the hint provider, detaches the animation and the list item animator, releases
        // feedback and cancels pending guide hints. Each guarded step is skipped when its object
        // was never created.
        if (this.hintProvider != null) {
            this.hintProvider.release();
        }
        imageView.setLottieDrawable(null);
        colorView.setItemAnimator(null);
        if (paletteLoader != null) {
            paletteLoader.release();
        }
        if (recorder != null) {
            recorder.cancelPending();
        }
    }

    int hintIndex = 0;

    public void applyHintIndex() {
        if (paletteLoader != null) {
            paletteLoader.stopSound(hintIndex);
        }
    }

    public void recordDoubleHit(int x, int y) {
        if (doubleHitDetector != null) {
            // Divides by the view's factors before recording: with a factor of 0.5, x = 100
            // becomes 200. The detector works only with the divided values.
            float[] factors = imageView.getSource2regionFactor();
            int originalX = (int) (x / factors[0]);
            int originalY = (int) (y / factors[1]);
            doubleHitDetector.recordTap(originalX, originalY);
        }
    }

    /**
     * The screen left the foreground: taps recorded so far no longer count toward a double hit.
     */
    public void onStop() {
        cancelDoubleHit();
    }

    public void cancelDoubleHit() {
        if (doubleHitDetector != null) {
            doubleHitDetector.reset();
        }
    }

    /**
     * Events forwarded to the owner; every call site in this class checks for a null callback
     * first.
     */
    public interface MediatorCallback {

        void onScaleChanged(float current, float init);

        void onBlockSelected(int blockNo, int tapCount);

        void onProgressUpdated(int blockNo, int current, int target);

        void onColorClicked(int position, ColorItem colorItem);

        void onGestureEvent(RegionDecoder screen2Image, int[] screenPt);

        void onReadyChanged(boolean ready);

        void onFillFirstArea();

        void onBlockFilled(int blockNo);

        void onBlockUnselected(int block, int tapCount);
    }
}
