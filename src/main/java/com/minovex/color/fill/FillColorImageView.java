/*
 * Shows a color-by-number picture on top of the gesture image view and drives a FillMachine that
 * paints regions into an editable bitmap. setColorSource chooses the image and its decoders, and
 * the machine is built once by loadBitmapWithFile, loadBitmapPair or initFillMachineWithData under
 * the shared lock. Selection, taps and explicit fills become request objects passed to the machine
 * through submitRequest. The machine reports back through MessageHandler, which updates the fill
 * state in ColorDataCore and informs ColorByNumListener. Drawing paints the edited bitmap, then
 * the region numbers, then an optional Lottie overlay, all through the view's draw matrix.
 */
package com.minovex.color.fill;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.airbnb.lottie.LottieDrawable;
import com.debug.log.Logger;
import com.minovex.color.fill.data.core.Area;
import com.minovex.color.fill.data.core.AreaInfo;
import com.minovex.color.fill.data.core.ColorDataCore;
import com.minovex.color.fill.data.core.source.BitmapColorSource;
import com.minovex.color.fill.data.core.source.ColorSource;
import com.minovex.color.fill.data.core.source.FileColorSource;
import com.minovex.color.fill.data.core.task.AreaColorRequest;
import com.minovex.color.fill.data.core.task.AreaSelectRequest;
import com.minovex.color.fill.data.core.task.BaseRequest;
import com.minovex.color.fill.data.core.task.ColorTask;
import com.minovex.color.fill.data.core.task.FillRequest;
import com.minovex.color.fill.data.core.task.TapRequest;
import com.minovex.color.fill.data.core.task.TaskListener;
import com.minovex.color.fill.machine.FillMachine;
import com.minovex.color.fill.loader.pdf.PdfBitmapLoader;
import com.minovex.color.fill.util.BitmapUtil;
import com.minovex.color.fill.touch.TouchHandler;
import com.minovex.color.fill.view.gestures.GestureImageView;
import com.minovex.color.fill.view.gestures.ImageSourceFactory;
import com.minovex.color.fill.view.gestures.decoder.BitmapDecoder;
import com.minovex.color.fill.view.gestures.decoder.RegionDecoder;
import com.minovex.crash.CrashReporter;
import com.minovex.library.base.FileCopyUtils;
import com.minovex.library.base.ScreenUtils;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gesture image view that owns the fill machine, the editable bitmap and the region/fill data, and
 * turns selections and taps into machine requests.
 */
public class FillColorImageView extends GestureImageView {

    /**
     * Created at most once per load, inside the lock, and set back to null by release; every
     * method that uses it either checks it for null or is reached after a load.
     */
    private FillMachine mMachine;

    /**
     * Gets each touch event first, until it returns true once; after that, events go to
     * mTouchHandler.
     */
    private View.OnTouchListener mFirstTouchListener;
    private boolean mTouchConsumed;

    /**
     * Bitmap the machine paints into and drawBitmapLayer shows; it is either the mutable source
     * bitmap itself or a new ARGB_8888 bitmap of the same size.
     */
    private Bitmap mEditedBitmap;


    /**
     * Guards creation and release of mMachine and the submission in fillArea, so a request is
     * never built against a machine that is being released.
     */
    private final Object lock = new Object();

    /**
     * When false, dispatchTouchEvent drops every event; the zoom animations clear it and re-enable
     * it when they end.
     */
    private boolean mTouchEnabled = true;

    /**
     * Pre-colored bitmap decoded in initFillMachineWithData; it is only set when
     * animDrawableLevels is 2.
     */
    private Bitmap mColoredBitmap;

    private TouchHandler mTouchHandler;
    /**
     * Receives the draw matrix values in drawNumbers, where index 0, the x scale, sizes the
     * labels.
     */
    private float[] m = new float[9];

    ColorDrawProgressListener mColorDrawListener;

    private MessageHandler msgHandler;
    private Paint mPaint;
    private ColorByNumListener colorByNumListener;

    /**
     * Both buffers are reused for every label, so mapping a region center to screen space
     * allocates no arrays while drawing.
     */
    private float[] mPointBuffer = new float[2];
    private float[] mMappedPointBuffer = new float[2];
    /**
     * Set when the loaded picture has more than 3000 regions; number labels are then skipped while
     * a finger is down.
     */
    private boolean mHighPerformance = false;

    /**
     * 2 after a file source, 1 after a bitmap source, -1 before any source; updateMaxScale turns
     * it into the zoom limit.
     */
    private int mOriginStyle = -1;

    /**
     * Screen size, not view size, bounds the number culling in drawNumbers.
     */
    private int mViewWidthLimit = ScreenUtils.getScreenWidth(getContext());
    private int mViewHeightLimit = ScreenUtils.getScreenHeight(getContext());

    private boolean mNumbersVisible = true;

    /**
     * density of the system.
     */
    float mDensity = 0;

    /**
     * Set only by initFillMachine; MessageHandler skips the fill callbacks once it is true.
     */
    private boolean mInitialized = false;

    private int mCornerRadius = -1;
    private Path mCornerPath = new Path();

    private final RectF mClipRect = new RectF();

    private boolean mInMultiWindow = false;

    /**
     * Label size bounds in pixels, derived from the display density in initFillMachineWithData;
     * labels at or below the minimum are not drawn, larger ones are capped at the maximum.
     */
    private int minNumberSize;
    private int maxNumberSize;

    public FillColorImageView(Context context) {
        super(context);
        initView();
    }

    public FillColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setFillColorCallback(Runnable fillColorCallback) {
        this.fillColorCallback = fillColorCallback;
    }

    /**
     * Shared setup for both constructors; double tap is turned off and the handler that receives
     * machine messages is created here.
     */
    private void initView() {
        mTouchHandler = new TouchHandler(this);
        this.setDoubleTapEnabled(false);
        msgHandler = new MessageHandler(this);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mDensity = getResources().getDisplayMetrics().density;
    }

    private LottieDrawable lottieDrawable;
    private Runnable fillColorCallback;
    private Runnable firstAreaCallback;

    /**
     * Replaces the overlay animation; the old one is detached, stopped and unscheduled first so it
     * no longer invalidates this view. Passing null only removes it.
     */
    public void setLottieDrawable(LottieDrawable drawable) {
        if (lottieDrawable != null) {
            lottieDrawable.setCallback(null);
            lottieDrawable.stop();
            unscheduleDrawable(lottieDrawable);
        }
        if (drawable == null) {
            lottieDrawable = null;
            return;
        }
        lottieDrawable = drawable;
        // Scales the composition to the edited bitmap's width, so that bitmap must already exist.
        // Example: a 500 px wide composition over a 2000 px bitmap gives a scale of 4 and bounds
        // 2000 wide by four times the composition height.
        float scale = (float) mEditedBitmap.getWidth() / drawable.getComposition().getBounds().width();
        lottieDrawable.setBounds(0, 0, (int) (drawable.getComposition().getBounds().width() * scale), (int) (drawable.getComposition().getBounds().height() * scale));
        drawable.setCallback(this);
        drawable.start();
        postInvalidate();
    }

    public void playLottie() {
        if (lottieDrawable != null) {
            lottieDrawable.playAnimation();
        }
    }

    public void pauseLottie() {
        if (lottieDrawable != null) {
            lottieDrawable.pauseAnimation();
        }
    }

    /**
     * Accepting any LottieDrawable lets invalidations from the drawable set as this view's
     * callback redraw the view.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        if (who instanceof LottieDrawable) {
            return true;
        }
        return super.verifyDrawable(who);
    }

    public interface ColorDrawProgressListener {
        void onColorDrawProgressChanged();
    }

    public void setColorDrawChangeNotify(ColorDrawProgressListener progressListener) {
        mColorDrawListener = progressListener;
    }

    public void setFirstTouchListener(OnTouchListener firstTouchListener) {
        this.mFirstTouchListener = firstTouchListener;
    }

    public void setNumberEnable(boolean p) {
        mNumbersVisible = p;
    }

    public boolean isNumberEnabled() {
        return mNumbersVisible;
    }

    public void setCornerRadius(int cornerRadius) {
        mCornerRadius = cornerRadius;
        mCornerPath.reset();
        mCornerPath.addRoundRect(new RectF(0, 0, getWidth(), getWidth()), mCornerRadius, mCornerRadius, Path.Direction.CW);
        mCornerPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * While the first-touch listener has not consumed an event, it sees every event and this
     * method returns false, even for the event it consumes; only later events reach mTouchHandler
     * and the gesture handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!mTouchEnabled) {
            return false;
        }

        if (!mTouchConsumed && mFirstTouchListener != null) {
            if (mFirstTouchListener.onTouch(this, event)) {
                mTouchConsumed = true;
            }
            return false;
        }

        // Without a first-touch listener, the touch handler gets every event from the start, and
        // marking the touch consumed keeps it that way.
        mTouchHandler.onTouch(this, event);
        mTouchConsumed = true;

        // In high-performance mode, numbers are hidden while a finger is down (see drawNumbers).
        // The flag is cleared by a posted task after ACTION_UP or ACTION_CANCEL, which also forces
        // a redraw that brings the numbers back.
        if (mHighPerformance) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                msgHandler.post(() -> resetTouchFlag());
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressed = true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Runs from the posted task, after the current event has finished dispatching.
     */
    private void resetTouchFlag() {
        pressed = false;
        if (mHighPerformance) {
            postInvalidate();
        }
    }

    /**
     * 获取被涂色/编辑之后当前图片
     */
    public Bitmap getEditedBitmap() {
        return mEditedBitmap;
    }

    public Bitmap getColoredBitmap() {
        return mColoredBitmap;
    }

    public HashMap<Integer, AreaInfo> getAreaMap() {
        return mMachine.getAreaMap();
    }

    public void pauseFill() {
        if (mMachine != null) {
            mMachine.pause();
        }
    }

    public void resumeFill() {
        if (mMachine != null) {
            mMachine.resume();
        }
    }

    public int getEditState() {
        return hasMachine() ? mMachine.getEditState() : -1;
    }

    public List<ColorTask> getExecutedTask() {
        return hasMachine() ? mMachine.getExecutedTasks() : null;
    }

    public boolean hasMachine() {
        return mMachine != null;
    }

    /**
     * A null source clears the image; a file source installs decoders built lazily from the file
     * and its render scale; a bitmap source is shown directly, as mutable or not. The zoom limit
     * is then derived from the chosen style.
     */
    public void setColorSource(ColorSource colorSource) {

        if (colorSource == null) {
            setImage(null);
            return;
        }
        if (colorSource instanceof FileColorSource) {
            FileColorSource fileColorSource = (FileColorSource) colorSource;
            File sourceFile = fileColorSource.getFile();
            float renderScale = fileColorSource.getScale();
            // The factories capture the file and scale, so every decoder the gesture view creates
            // later reads the same file at the same scale.
            setBitmapDecoderFactory(() -> createBitmapDecoder(sourceFile, renderScale));
            setRegionDecoderFactory(() -> createRegionDecoder(colorSource));
            setImage(ImageSourceFactory.fromPath(sourceFile.getAbsolutePath()));
            mOriginStyle = 2;
        } else if (colorSource instanceof BitmapColorSource) {
            BitmapColorSource bitmapColorSource = (BitmapColorSource) colorSource;
            Bitmap bitmap = bitmapColorSource.getBitmap();
            boolean mutable = bitmapColorSource.isMutable();
            if (mutable) {
                setImage(ImageSourceFactory.fromMutableBitmap(bitmap));
            } else {
                setImage(ImageSourceFactory.fromBitmap(bitmap));
            }
            mOriginStyle = 1;
        } else {
            setImage(null);
        }
        updateMaxScale();
    }

    private static BitmapDecoder createBitmapDecoder(File sourceFile, float renderScale) throws IllegalAccessException, java.lang.InstantiationException {
        BitmapDecoder bitmapDecoder;
        bitmapDecoder = new PdfBitmapLoader(0, sourceFile, renderScale);
        return bitmapDecoder;
    }

    private static RegionDecoder createRegionDecoder(ColorSource source) throws IllegalAccessException, java.lang.InstantiationException {
        FileColorSource fileColorSource = (FileColorSource) source;
        return fileColorSource.getRegionDecoder();
    }

    /**
     * On API 24 and above, in multi-window mode, the minimum scale is multiplied by the view
     * height over the screen height. Example: a minimum scale of 1.0 with a 1000 px view on a 2000
     * px screen becomes 0.5, and the view's y offset is halved too.
     */
    @Override
    protected void updateMultiWindowScale() {
        super.updateMultiWindowScale();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = getContext();
            if (context instanceof Activity) {
                // Remembered so onSizeChanged can tell when the activity leaves multi-window mode
                // and restore the default minimum scale.
                mInMultiWindow = ((Activity) context).isInMultiWindowMode();
                if (mInMultiWindow) {
                    setMinimumScaleType(3);
                    float scale = getMinScale();
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int windowH = getHeight();
                    scale *= (float) windowH / (float) dm.heightPixels;
                    // 重置最小scale
                    setMinScale(scale);
                    // 修复y的位置
                    setY(getY() * scale);
                    fixScaleAndCenter();
                }
            } else {
                mInMultiWindow = false;
            }
        } else {
            mInMultiWindow = false;
        }
    }

    /**
     * File sources zoom to at most 2x, bitmap sources to 8x, and anything else to 1x.
     */
    private void updateMaxScale() {
        if (mOriginStyle == 2) {
            setMaxScale(2.f);
        } else if (mOriginStyle == 1) {
            setMaxScale(8.f);
        } else {
            setMaxScale(1f);
        }
    }

    public int getOriginStyle() {
        return mOriginStyle;
    }

    /**
     * calc scale factors.
     */
    private void setupScaleFactors(int w, int h, int mWt, int mHt) {
        float[] ap = new float[2]; // area pixel ratio
        float[] bp = new float[2]; // bitmap ratio
        int[] sz = new int[2];
        // When areas are scaled, the area ratio is divided by the configured area scale while the
        // bitmap ratio is not. Example: a 2048x2048 bitmap over a 1024x1024 grid gives a bitmap
        // ratio of 2; with an area scale of 0.5 the area ratio becomes 4. Without scaling both
        // ratios are 2.
        if (FillConfig.isAreaScaled()) {
            float scale = 1 / FillConfig.getAreaScale();
            ap[0] = scale * w / mWt;
            ap[1] = scale * h / mHt;
            bp[0] = w / (float) mWt;
            bp[1] = h / (float) mHt;
            sz[0] = mWt;
            sz[1] = mHt;
            setScaleFactors(ap, bp, sz);

        } else {
            ap[0] = w / (float) mWt;
            ap[1] = h / (float) mHt;
            sz[0] = mWt;
            sz[1] = mHt;
            bp[0] = ap[0];
            bp[1] = ap[1];
            setScaleFactors(ap, bp, sz);
        }



    }
    
    /**
     * Loads a line bitmap plus an optional pre-colored file; any decoded colored bitmap is
     * returned to the caller through reuseBmps[0].
     */
    public void loadBitmapWithFile(Bitmap bitmap, File color, BitmapUtil.SizeHolder maxSize, Bitmap[]
            reuseBmps) {
        initFillMachine(bitmap, color, null, maxSize, reuseBmps);
    }

    public void loadBitmapPair(Bitmap bitmap, Bitmap color, BitmapUtil.SizeHolder maxSize, Bitmap[] reuseBmps) {
        initFillMachine(bitmap, null, color, maxSize, reuseBmps);
    }

    /**
     * Only the first call after construction or release builds a machine; later calls still update
     * the scale factors and mInitialized but change nothing else.
     */
    private void initFillMachine(Bitmap bitmap, File color, Bitmap colorBitmap, BitmapUtil.SizeHolder maxSize, Bitmap[]
            reuseBmps) {
        mInitialized = true;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        setupScaleFactors(w, h, maxSize.getWidth(), maxSize.getHeight());

        // The machine is started and given its sources before decodeColoredBitmap runs, since that
        // method returns null when no machine exists and needs it for the data offset.
        synchronized (lock) {
            if (mMachine == null) {
                mEditedBitmap = null;
                mMachine = new FillMachine(this, false);
                mMachine.startQueue();
                mMachine.setSourceBitmaps(null, bitmap);
                if (colorBitmap == null && color != null && color.exists()) {
                    colorBitmap = decodeColoredBitmap(color, bitmap);
                }
                //只有单图，没有预先涂色的图片
                if (colorBitmap == null) {
                    // With no pre-colored image, a mutable source becomes the editable layer
                    // itself; an immutable one is recycled and replaced by a blank bitmap of the
                    // same size below.
                    if (bitmap.isMutable()) {
                        mEditedBitmap = bitmap;
                    } else {
                        bitmap.recycle();
                    }
                }
                if (mEditedBitmap == null) {
                    mEditedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }

                // The edit bitmap must be set before preFill, which paints the pre-colored image,
                // if any, onto it.
                mMachine.setEditBitmap(mEditedBitmap, true, -1);
                mMachine.preFill(colorBitmap, null);
                // Lets the caller keep and reuse the decoded colored bitmap.
                if (reuseBmps != null && colorBitmap != null) {
                    reuseBmps[0] = colorBitmap;
                }
                mMachine.setHandler(msgHandler);
            }
        }
    }

    private ColorDataCore mColorDataCore;

    /**
     * Total steps are the number of region ids over all blocks; 0 until initFillMachineWithData
     * has built the color data.
     */
    public int getTotalStepCnt() {
        if (mColorDataCore == null) {
            return 0;
        }
        return countSteps(mColorDataCore.getRegionIndex().regionIdSets);
    }

    public int getFinishStepCnt() {
        if (mColorDataCore == null) {
            return 0;
        }
        return countSteps(mColorDataCore.getFillState().colorIds);
    }

    /**
     * Sums the set sizes over all entries. Example: {0: {1, 2}, 3: {4}} gives 3; an empty array
     * gives 0.
     */
    private int countSteps(SparseArray<Set<Integer>> area) {
        int cnt = 0;
        int size = area.size();
        for (int i = 0; i < size; i++) {
            cnt += area.valueAt(i).size();
        }
        return cnt;
    }

    /**
     * @param tasks   图片已经涂色的部分
     * @param centers 分块信息
     */
    public void initFillMachineWithData(Bitmap bitmap, Bitmap color, File file, List<ColorTask> tasks,
                                        HashMap<Integer, Area> centers, HashMap<Integer, Set<Integer>> clusters,
                                        boolean fastMode, int animDrawableLevels, int imageType) {
        // Scale factors are computed from the color bitmap's size against a grid size chosen by
        // animation level and image type.
        int w = color.getWidth();
        int h = color.getHeight();
        int[] maxSize = FillGridCalc.gridSize(animDrawableLevels, imageType);
        setupScaleFactors(w, h, maxSize[0], maxSize[1]);

        // As in initFillMachine, only the first call builds the machine, so repeated calls do not
        // rebuild the data.
        synchronized (lock) {
            if (mMachine == null) {
                Bitmap coloredBitmap = null;
                mEditedBitmap = null;
                mMachine = new FillMachine(this, fastMode);
                mMachine.startQueue();

                long timeSpend = System.currentTimeMillis();
                mMachine.setSplitMap(clusters);
                mMachine.setSourceBitmaps(bitmap, color);
                // At level 2 the saved colored image is decoded into the color bitmap's memory
                // when possible; a result of a different width is dropped, so coloredBitmap stays
                // null.
                if (animDrawableLevels == 2) {
                    Bitmap reuseBmp = decodeColoredBitmap(file, color);
                    if (reuseBmp == null || reuseBmp.getWidth() == w) {
                        coloredBitmap = reuseBmp;
                    }
                    mColoredBitmap = coloredBitmap;
                }

                //只有单图，没有预先涂色的图片
                if (coloredBitmap == null) {
                    // Without a usable colored image, a mutable color bitmap becomes the editable
                    // layer; an immutable one is recycled and a blank bitmap is made instead.
                    if (color.isMutable()) {
                        mEditedBitmap = color;
                    } else {
                        color.recycle();
                    }
                }

                if (mEditedBitmap == null) {
                    mEditedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }
                mMachine.setEditBitmap(mEditedBitmap, true, -1);
                mMachine.preFill(coloredBitmap, tasks);
                Logger.log("initAndPreFill takes time : " + (System.currentTimeMillis() - timeSpend));
                // The machine's center string rebuilds the center map, overwriting any passed
                // centers, and prunes clusters whose regions have no center; an error is logged
                // only when a line bitmap was given.
                String str = mMachine.getCenterMapString();
                String colorMapCenter = str;
                if (colorMapCenter != null && colorMapCenter.length() > 0) {
                    if (centers == null) {
                        centers = new HashMap<>();
                    }
                    restoreCenters(colorMapCenter, clusters, centers);
                } else {
                    if (bitmap != null) {
                        Logger.logError("centerMapString calculate failure!");
                    }
                }
                mMachine.setHandler(msgHandler);
                // Region data and label sizes exist only when both centers and clusters are
                // present; without them, number drawing and step counts stay disabled.
                if (centers != null && clusters != null) {
                    // Density is truncated before the comparison. Example: density 2.75 compares
                    // as 2, giving labels from 11 px (2.75 × 4) up to 88 px (2.75 × 32); density 4
                    // gives 24 to 128 px.
                    if ((int) mDensity <= 3) {
                        minNumberSize = (int) (mDensity * 4);
                        maxNumberSize = (int) (mDensity * 32);
                    } else {
                        minNumberSize = (int) (mDensity * 6);
                        maxNumberSize = (int) (mDensity * 32);
                    }
                    mColorDataCore = new ColorDataCore();
                    mColorDataCore.init(centers, clusters, tasks);
                    // More than 3000 regions switches to high-performance mode, which hides
                    // numbers while the screen is touched.
                    int regionCount = centers.keySet().size();
                    if (regionCount > 3000) {
                        Log.w("FillColorImageView", "area count = " + regionCount + " > 3000, use high performance mode");
                        mHighPerformance = true;
                    } else {
                        Log.i("FillColorImageView", "area count = " + regionCount + " <= 3000, use normal performance mode");
                        mHighPerformance = false;
                    }
                    mMachine.setRegionIndex(mColorDataCore.getRegionIndex());
                    mMachine.prepareRegions();
                }
            }
        }
    }

    /**
     * centers: "id,x,y,radius" entries separated by '|'
     */
    private void restoreCenters(String centers, HashMap<Integer, Set<Integer>> clusters, HashMap<Integer, Area>
            desArea) {
        // Entries are parsed into desArea, which is cleared first; with clusters given, only ids
        // that belong to some cluster are kept, and ids left without a center are removed from
        // their cluster afterwards.
        desArea.clear();
        // Inverted cluster map from region id to its cluster id; if an id appears in two clusters,
        // the last one iterated wins.
        HashMap<Integer, Integer> positionClusterMap = null;
        if (clusters != null) {
            positionClusterMap = new HashMap<>();
            Iterator<Map.Entry<Integer, Set<Integer>>> it = clusters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, Set<Integer>> entry = it.next();
                Set<Integer> set = entry.getValue();
                for (Integer id : set) {
                    positionClusterMap.put(id, entry.getKey());
                }
            }
        }

        // Example: "0,10,20,5|1,30,40,8" yields area 0 at (10, 20) with radius 5 and area 1 at
        // (30, 40) with radius 8.
        String[] regions = centers.split("\\|");
        for (String region : regions) {
            String[] data = region.split(",");
            // Entries with fewer than four fields are skipped; a non-numeric field throws
            // NumberFormatException out of the load.
            if (data != null && data.length >= 4) {
                int index = Integer.valueOf(data[0]);
                if (positionClusterMap == null || positionClusterMap.get(index) != null) {
                    int x = Integer.valueOf(data[1]);
                    int y = Integer.valueOf(data[2]);
                    int radius = Integer.valueOf(data[3]);
                    Area area = new Area(x, y, radius);
                    desArea.put(index, area);
                }
            }
        }

        // Example: clusters {7: {0, 1, 2}} with centers only for 0 and 1 removes 2, leaving {7:
        // {0, 1}}; a cluster that ends up empty is removed entirely.
        if (positionClusterMap != null) {
            // check if all positions exist in desArea
            Iterator<Map.Entry<Integer, Integer>> it1 = positionClusterMap.entrySet().iterator();
            while (it1.hasNext()) {
                Map.Entry<Integer, Integer> entry = it1.next();
                int cluster = entry.getValue();
                int position = entry.getKey();
                if (desArea.get(position) == null) {
                    Set<Integer> set = clusters.get(cluster);
                    set.remove(position);
                    if (set.size() == 0) {
                        Logger.log("resetCenterFromString remove block : " + cluster + "!");
                        clusters.remove(cluster);
                    }
                }
            }
        }
    }

    /**
     * Pending requests in the machine's queue, or 0 when no machine exists.
     */
    public int getCurrentQueenSize() {
        if (mMachine == null) {
            return 0;
        }
        return mMachine.getQueueSize();
    }


    /**
     * Null until the color data has been built; otherwise the data core does the filtering.
     */
    public Set<Integer> getBlockAreas(int color, boolean area) {
        if (mColorDataCore == null) {
            return null;
        }
        return mColorDataCore.filterRegion(color, area);
    }

    /**
     * The target scale is capped at the view's maximum; touch is re-enabled when the 800 ms
     * animation ends in any way.
     */
    public void animateToPoint(int x, int y, float scale) {
        scale = Math.min(scale, getMaxScale());
        AnimationBuilder builder = animateScaleAndCenter(scale, new PointF(x, y));
        if (builder == null) {
            Logger.error("FillColorImageView", "view not ready");
            return;
        }

        builder.withInterruptible(false).withDuration(800).withListener(new AnimationListener() {
            @Override
            public void onFinished() {
                setEnableTouch(true);
            }

            @Override
            public void onCancelled() {
                setEnableTouch(true);
            }

            @Override
            public void onInterrupted() {
                setEnableTouch(true);
            }
        }).start();
    }

    /**
     * Looks up the block's center in region coordinates, converts it to image coordinates and
     * zooms there; each missing piece logs an error and returns without animating.
     */
    public void animateToArea(int block) {
        if (mColorDataCore == null) {
            Logger.error("FillColorImageView", "animate to area while data=null");
            return;
        }

        ColorDataCore.RegionIndex regionIndex = mColorDataCore.getRegionIndex();
        if (regionIndex == null) {
            Logger.error("FillColorImageView", "animate to area while data=null");
            return;
        }

        // The block's center as given by the region index.
        Area center = regionIndex.getColorData(block);
        if (center == null) {
            Logger.error("FillColorImageView", "animate to area while center=null");
            return;
        }

        int x = center.x;
        int y = center.y;

        if (!isBaseParamSet()) {
            Logger.error("FillColorImageView", "BAD logic, base param not set");
            return;
        }

        // Dividing by the factor maps region coordinates to image coordinates; the int compound
        // assignment truncates. Example: x = 300 with a factor of 1.5 becomes 200.
        float[] factor = getSource2regionFactor();
        x /= factor[0];
        y /= factor[1];
        // Zoom is at most 4x and never above the view's maximum scale.
        float scale = Math.min(4.f, getMaxScale());
        AnimationBuilder builder = animateScaleAndCenter(scale, new PointF(x, y));
        if (builder == null) {
            Logger.error("FillColorImageView", "view not ready");
            return;
        }

        // Touch stays off for the whole non-interruptible 1000 ms animation; each end callback
        // turns it back on.
        setEnableTouch(false);
        builder.withInterruptible(false).withDuration(1000).withListener(new AnimationListener() {
            @Override
            public void onFinished() {
                setEnableTouch(true);
            }

            @Override
            public void onCancelled() {
                setEnableTouch(true);
            }

            @Override
            public void onInterrupted() {
                setEnableTouch(true);
            }
        }).start();
    }

    /**
     * True from ACTION_DOWN until the posted reset after ACTION_UP or ACTION_CANCEL, and only in
     * high-performance mode.
     */
    private boolean pressed;

    /**
     * Draws only the edited bitmap, skipping it once recycled, and ignores the other drawing
     * parameters.
     */
    @Override
    protected void drawBitmapLayer(Canvas canvas, Matrix matrix, Paint mPaint, boolean fastMode, float tempPoint,
                                   float factor) {
        if (mEditedBitmap != null && !mEditedBitmap.isRecycled()) {
            canvas.drawBitmap(mEditedBitmap, matrix, mPaint);
        }
    }

    /**
     * Selected block number, or null when none is selected; onClickPoint needs it to build a tap.
     */
    private Integer mSelectedBlockNo;

    public Integer getSelectedBlockNo() {
        return mSelectedBlockNo;
    }

    public int[] getFillCompleteBlocks() {
        if (mColorDataCore == null) {
            return null;
        }
        return mColorDataCore.getFillState().getCompleteIds();
    }

    public int getBlockCount() {
        if (mColorDataCore == null) {
            return -1;
        }
        return mColorDataCore.getRegionIndex().getBlockCount();
    }


    public int getFillCompleteCount(int block) {
        if (mColorDataCore == null) {
            return -1;
        }
        return mColorDataCore.getFillState().countRegionIds(block);
    }

    /**
     * Color index passed to setSelectedBlock, carried into each TapRequest.
     */
    private Integer mSelectedIndex;

    /**
     * First submits the previous block's filled ids as a selection request, then queues a
     * default-gray fill for each region of the new block that is not filled yet.
     */
    private void selectBlockAndFill(Integer preSelectedBlock, Integer selectedBlockNo) {
        fillSelectedBlock(preSelectedBlock);
        if (selectedBlockNo == null) {
            return;
        }
        Set<Integer> set = mColorDataCore.getRegionIndex().getRegionIds(selectedBlockNo);
        if (set == null) {
            return;
        }
        for (Integer position : set) {
            fillDefaultColor(selectedBlockNo, position);
        }
    }

    /**
     * Returns early when the color data is missing or the selection is unchanged, including null
     * to null; selecting null clears the selection and submits only the request for the previous
     * block.
     */
    public void setSelectedBlock(Integer selected, int selectIndex) {
        if (mColorDataCore == null) {
            return;
        }
        if (mSelectedBlockNo == null) {
            if (selected == null) {
                return;
            }
        } else if (mSelectedBlockNo.equals(selected)) {
            return;
        }

        Integer preSelectedBlock = mSelectedBlockNo;
        mSelectedBlockNo = selected;
        mSelectedIndex = selectIndex;
        selectBlockAndFill(preSelectedBlock, selected);
    }

    /**
     * The canvas matrix is replaced with the draw matrix, so the animation's bounds, set in bitmap
     * pixels, follow pan and zoom; save and restore keep that from affecting later drawing.
     */
    private void drawLottie(Canvas canvas, Matrix matrix, boolean fastMode, float tempPoint, float factor) {
        if (!isBaseParamSet()) {
            return;
        }
        if (lottieDrawable == null) {
            return;
        }

        int count = canvas.save();
        canvas.setMatrix(matrix);
        lottieDrawable.draw(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * For each region with a non-negative block and a center, maps the center to the screen, skips
     * it if it falls outside the screen size, sizes the label from the radius and zoom, and draws
     * block + 1 centered on it.
     */
    @Override
    protected void drawNumbers(Canvas canvas, Matrix matrix, Paint paint, boolean fastMode, float tempPoint, float factor) {
        if (mColorDataCore == null) {
            return;
        }

        if (!mNumbersVisible) {
            drawLottie(canvas, matrix, fastMode, tempPoint, factor);
            return;
        }
        // Returning here also skips the Lottie overlay while the finger is down.
        if (mHighPerformance && pressed) {
            return;
        }
        // m[0] is the x scale; for a plain zoom and pan matrix it equals the zoom level.
        matrix.getValues(m);
        float s = m[0];
        for (HashMap.Entry<Integer, ColorDataCore.RegionEntry> integerRegionEntryEntry : mColorDataCore.getFillState().getRegionEntries().entrySet()) {
            ColorDataCore.RegionEntry re = integerRegionEntryEntry.getValue();
            int block = re.regionId;
            // Negative block ids have no label.
            if (block < 0) {
                continue;
            }

            Area center = re.colorData;
            if (center == null) {
                continue;
            }
            float x = center.x;
            float y = center.y;
            mPointBuffer[0] = x;
            mPointBuffer[1] = y;
            matrix.mapPoints(mMappedPointBuffer, mPointBuffer);
            // Culls labels whose center maps outside [0, screen width] × [0, screen height].
            if (mMappedPointBuffer[0] < 0 || mMappedPointBuffer[0] > mViewWidthLimit) {
                continue;
            }
            if (mMappedPointBuffer[1] < 0 || mMappedPointBuffer[1] > mViewHeightLimit) {
                continue;
            }
            // The label is as tall as the region's diameter on screen. Example: radius 10 at zoom
            // 0.5 gives 10 px; with density 2 (minimum 8), that label is drawn at 10 px.
            int digitalSize = (int) (center.radius * s * 2);
            // On densities up to 3, small labels get 5 px more before the minimum check. Example:
            // radius 3 at zoom 1 gives 6 px, raised to 11 px, which passes a minimum of 8.
            if (digitalSize <= minNumberSize && (int) mDensity <= 3) {
                digitalSize += 5;
            }
            if (digitalSize <= minNumberSize) {
                continue;
            }
            if (digitalSize > maxNumberSize) {
                digitalSize = maxNumberSize;
            }

            // Blocks 0 to 8 show labels 1 to 9 and are centered using the width of one digit;
            // others use the width of two digits.
            int textWidth;
            if (block < 9) {
                mPaint.setTextSize(digitalSize);
                textWidth = (int) mPaint.measureText("9");
            } else {
                mPaint.setTextSize(digitalSize);
                textWidth = (int) mPaint.measureText("99");
            }

            // The baseline is half the label size below the center, which puts the text roughly on
            // the center point vertically; both halves use integer division.
            canvas.drawText(String.valueOf(block + 1), mMappedPointBuffer[0] - (textWidth / 2),
                    mMappedPointBuffer[1] + (digitalSize / 2), mPaint);
        }

        drawLottie(canvas, matrix, fastMode, tempPoint, factor);
    }

    /**
     * Under the lock, so fillArea cannot submit to a machine that is being released; later calls
     * see no machine and return early.
     */
    public void release() {
        synchronized (lock) {
            if (mMachine != null) {
                mMachine.release();
                mMachine = null;
            }
        }
        mColorDrawListener = null;
    }

    @Override
    public void onViewReleased() {
        super.onViewReleased();
    }

    public void setEnableTouch(boolean enable) {
        this.mTouchEnabled = enable;
    }

    public void setColorByNumListener(ColorByNumListener listener) {
        this.colorByNumListener = listener;
    }

    /**
     * Submits a fill for the given task at the given point without the drawing-progress
     * notification; it does nothing when the task or the machine is null.
     */
    public void fillArea(ColorTask task, int strokePointX, int strokePointY) {
        synchronized (lock) {
            if (task == null || mMachine == null) {
                return;
            }
            FillRequest request = new FillRequest();
            request.task = task;
            request.x = strokePointX;
            request.y = strokePointY;
            submitRequest(request, false);
        }
    }

    public FillMachine getMachine() {
        return mMachine;
    }

    /**
     * The scale is relative to the default minimum scale. Example: 2 zooms to twice the fit scale;
     * coordinates are converted from region to image space as in animateToArea.
     */
    public void zoomToRegion(int x, int y, float scale) {
        if (!isBaseParamSet()) {
            Logger.error("FillColorImageView", "BAD logic, base param not set");
            return;
        }
        float[] factor = getSource2regionFactor();
        x /= factor[0];
        y /= factor[1];
        // The 400 ms animation does not disable touch, but any end re-enables it.
        scale *= getDefaultMinScale();
        AnimationBuilder builder = animateScaleAndCenter(scale, new PointF(x, y));
        if (builder == null) {
            Logger.error("FillColorImageView", "view not ready");
            return;
        }
        builder.withInterruptible(false).withDuration(400).withListener(new AnimationListener() {
            @Override
            public void onFinished() {
                setEnableTouch(true);
            }

            @Override
            public void onCancelled() {
                setEnableTouch(true);
            }

            @Override
            public void onInterrupted() {
                setEnableTouch(true);
            }
        }).start();
    }

    /**
     * Builds a tap for the selected block and color index; returns true only when it was
     * submitted. A busy machine still accepts the tap unless the listener reports that it is
     * locked.
     */
    public boolean onClickPoint(int strokePointX, int strokePointY) {
        Logger.debug("FillColorImageView", "Click " + strokePointX + "," + strokePointY);
        // Without a selection the listener is told to ask for a color and nothing is submitted.
        if (mSelectedBlockNo == null) {
            colorByNumListener.onNoColorSelected();
            return false;
        }

        TapRequest tapRequest = new TapRequest();
        tapRequest.blockNo = mSelectedBlockNo;
        tapRequest.colorIndex = mSelectedIndex;
        tapRequest.x = strokePointX;
        tapRequest.y = strokePointY;
        if (mMachine != null) {
            if (!mMachine.isIdle()) {
                Logger.warn("FillColorImageView", "try fill color when mMachine is busy");
                if (colorByNumListener.isLocked()) {
                    return false;
                }
            }
            colorByNumListener.onFillStart();
            submitRequest(tapRequest, true);
            return true;
        }
        return false;
    }

    /**
     * Only taps pass true, so the drawing-progress listener fires before the machine receives a
     * tap, but not for selection, gray or explicit fills.
     */
    private void submitRequest(BaseRequest request, boolean notifyDrawing) {
        if (request == null || mMachine == null) {
            return;
        }
        if (notifyDrawing) {
            if (mColorDrawListener != null) {
                mColorDrawListener.onColorDrawProgressChanged();
            }
        }
        mMachine.submit(request);
    }

    /**
     * Stores the clip bounds and schedules a redraw.
     */
    public void setClipRect(int left, int top, int right, int bottom) {
        mClipRect.set(left, top, right, bottom);
        postInvalidate();
    }

    /**
     * 用默认灰色涂色
     */
    private void fillDefaultColor(int block, int point) {
        // Regions already filled for this block keep their color; only the others receive the
        // default gray.
        if (mColorDataCore.getFillState().containsId(block, point)) {
            return;
        }
        AreaColorRequest request = new AreaColorRequest();
        request.color = DEFAULT_FILL_COLOR;
        request.area = point;
        submitRequest(request, false);
    }

    /**
     * Sends the block's currently filled ids, copied by the fill state, as one selection request.
     */
    private void fillSelectedBlock(Integer height) {
        if (mMachine == null) {
            return;
        }
        if (height == null) {
            return;
        }

        Set<Integer> target = mColorDataCore.getFillState().copyRegionIds(height);
        AreaSelectRequest request = new AreaSelectRequest();
        request.areas = target;
        submitRequest(request, false);
    }

    public void setMachineListener(TaskListener listener) {
        if (mMachine != null) {
            mMachine.setTaskListener(listener);
        }
    }

    /**
     * Runs for each area the machine reports as filled: records it for the block, clears its
     * pending mark, reports progress, and once the count reaches the block's total marks the block
     * complete and reports overall completion.
     */
    public void onFillDone(int block, int point) {
        Logger.debug("FillColorImageView", "fill done callback:," + block + "," + point);

        // A block with no fill-state entry is ignored and no callback fires.
        Set<Integer> set = mColorDataCore.getFillState().getRegionIds(block);
        if (set == null) {
            return;
        }

        set.add(point);
        mColorDataCore.getFillState().removePending(point);

        if (fillColorCallback != null) {
            fillColorCallback.run();
        }

        // The total comes from the region index and the filled count from the set after adding.
        // Example: with 5 regions and 4 already filled, this fill reports 5 of 5 and completes the
        // block.
        int total = mColorDataCore.getRegionIndex().countRegionIds(block);
        int currentFilled = set.size();
        colorByNumListener.onFillProgress(block, currentFilled, total, point);
        if (total == currentFilled) {
            mColorDataCore.getFillState().markComplete(block);
            colorByNumListener.onBlockSelected(mColorDataCore.getFillState().completeCount(), mColorDataCore.getRegionIndex().getBlockCount());
        }
    }

    public void setOnFillFirstAreaCallback(Runnable callback) {
        firstAreaCallback = callback;
    }

    private void fireFirstAreaCallback() {
        if (firstAreaCallback != null) {
            firstAreaCallback.run();
        }
    }

    /**
     * Passes both message arguments to the listener as the unselected block report.
     */
    private void onFillWrong(int i, int j) {
        Logger.debug("FillColorImageView", "fill wrong callback");
        colorByNumListener.onBlockUnselected(i, j);
    }

    private static final int DEFAULT_FILL_COLOR = Color.parseColor("#D1D1D1");

    /**
     * Delivers the machine's messages on the looper it was created on, and holds the view only
     * through a weak reference so pending messages do not keep it reachable.
     */
    private static class MessageHandler extends Handler {
        Reference<FillColorImageView> mTarget;

        MessageHandler(FillColorImageView obj) {
            mTarget = new WeakReference<FillColorImageView>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FillColorImageView view = mTarget.get();
            if (view == null) {
                return;
            }
            // Codes 3, 4 and 5 run only while the view is not marked initialized, that is, when
            // loaded through initFillMachineWithData; code 2 always runs the release callback;
            // other codes are ignored.
            switch (msg.what) {
                case 3:
                    if (!view.isInitialized()) {
                        view.onFillDone(msg.arg1, msg.arg2);
                    }
                    break;
                case 4:
                    if (!view.isInitialized()) {
                        view.onFillWrong(msg.arg1, msg.arg2);
                    }
                    break;
                case 2:
                    view.fireProgramRelease();
                    break;
                case 5:
                    if (!view.isInitialized()) {
                        view.fireFirstAreaCallback();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs when the handler receives code 2, through fireProgramRelease.
     */
    private Runnable releaseCallback;

    public void setProgramReleaseCallback(Runnable releaseCallback) {
        this.releaseCallback = releaseCallback;
    }

    public void fireProgramRelease() {
        if (releaseCallback != null) {
            releaseCallback.run();
        }
    }

    private Runnable sizeChangeListener;

    public void setOnSizeChangeListener(Runnable onSizeChangeListener) {
        this.sizeChangeListener = onSizeChangeListener;
    }

    /**
     * On API 24 and above, a view that is not ready or not attached returns early, and then the
     * size listener is not called either; otherwise it is always called last.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isReady()) {
                return;
            }
            if (!ViewCompat.isAttachedToWindow(this)) {
                return;
            }
            // The context must be an Activity here, or the cast throws.
            boolean mSplitWindow = ((Activity) getContext()).isInMultiWindowMode();
            if (mSplitWindow) {
                setMinimumScaleType(3);
                // 重置最小scale
                float scale = (float) h / (float) oldh;
                // Scales the minimum scale and the y offset by the height change. Example: a
                // height drop from 2000 to 1000 halves both.
                setMinScale(getMinScale() * scale);
                // 修复y的位置
                setY(getY() * scale);
                fixScaleAndCenter();
            } else if (mInMultiWindow) {
                setMinimumScaleType(1);
                setMinScale(getDefaultMinScale());
                fixScaleAndCenter();
            }
            mInMultiWindow = mSplitWindow;
        }
        if (sizeChangeListener != null) {
            sizeChangeListener.run();
        }
    }

    /**
     * Returns null when there is no machine, the file is missing or cannot be read; otherwise
     * decodes the image bytes found at the offset the machine reports, reusing the given bitmap's
     * memory when it is mutable.
     */
    public Bitmap decodeColoredBitmap(File outFile, Bitmap reUseBitmap) {
        Bitmap result = null;
        FillMachine machine = mMachine;
        if (machine != null && outFile.exists()) {
            byte[] data = FileCopyUtils.readBytes(outFile);
            if (data != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // An immutable bitmap cannot serve as inBitmap, so decoding then allocates a new
                // bitmap.
                if (reUseBitmap != null && reUseBitmap.isMutable()) {
                    options.inBitmap = reUseBitmap;
                }

                // The machine finds where image data starts in the file bytes; decoding begins at
                // that offset and covers the rest of the array.
                int resultInfo = mMachine.getDataOffset(data, data.length);
                try {
                    result = BitmapFactory.decodeByteArray(data, resultInfo, data.length - (resultInfo), options);
                } catch (IllegalArgumentException e) {
                    // If decoding fails with a reuse target set, decoding is retried once with a
                    // new allocation; a failure without one leaves the result null.
                    if (options.inBitmap != null) {
                        //failed when reuse bitmap
                        Logger.logError("prepareColoredBitmap error : " + e.toString());
                        // try again without inBitmap.
                        result = BitmapFactory.decodeByteArray(data, resultInfo, data.length - (resultInfo));
                    }
                }
                CrashReporter.addEvent("[draw] coloredBitmap = " + result + ", reUseBitmap = " + reUseBitmap);
            }
        }

        return result;
    }

    private boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Maps the block's region center through the current draw matrix to screen coordinates;
     * returns null when the block has no entry or no matrix exists yet.
     */
    public float[] getBlockScreenPoint(int block) {
        ColorDataCore.RegionEntry entry = mColorDataCore.getFillState().getRegionEntries().get(block);
        if (entry == null) {
            return null;
        }
        Area center = entry.colorData;
        float[] p = new float[]{center.x, center.y};
        float[] mapPoint = new float[2];
        Matrix m = mDrawMatrix;
        if (m == null) {
            return null;
        }
        m.mapPoints(mapPoint, p);
        return mapPoint;
    }
}
