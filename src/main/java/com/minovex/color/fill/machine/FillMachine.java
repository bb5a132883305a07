package com.minovex.color.fill.machine;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseArray;

import com.debug.log.Logger;
import com.minovex.color.fill.data.core.AreaInfo;
import com.minovex.color.fill.data.core.ColorDataCore;
import com.minovex.color.fill.data.core.task.AreaColorRequest;
import com.minovex.color.fill.data.core.task.AreaSelectRequest;
import com.minovex.color.fill.data.core.task.BaseRequest;
import com.minovex.color.fill.data.core.task.ColorTask;
import com.minovex.color.fill.data.core.task.FillRequest;
import com.minovex.color.fill.data.core.task.TapRequest;
import com.minovex.color.fill.data.core.task.TaskListener;
import com.minovex.color.fill.filler.FillColorFillerN;
import com.minovex.color.fill.view.gestures.GestureImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The fill engine behind FillColorImageView. It holds the picture's region map (every area an id,
 * see FillColorFillerN), the edit bitmap fills are drawn into, and the list of executed fills
 * (what a save writes). Requests are run one at a time, in submit order, on the machine's own
 * thread; results go to the view's handler as messages:
 * <ul>
 * <li>3: an area was filled, arg1 = block, arg2 = area id</li>
 * <li>4: a tap filled nothing (another block's area, a filled area, outside), arg1 = x,
 * arg2 = y (region map)</li>
 * <li>5: the first area of the picture was filled</li>
 * <li>2: the machine has stopped after release; its bitmaps are no longer touched</li>
 * </ul>
 */
public class FillMachine implements GestureImageView.TaskQueue {

    private static final String TAG = "FillMachine";

    public static final int MSG_RELEASED = 2;
    public static final int MSG_FILLED = 3;
    public static final int MSG_WRONG = 4;
    public static final int MSG_FIRST_AREA = 5;

    private static final int RIPPLE_STEPS = 6;
    private static final long RIPPLE_FRAME_MS = 16;

    /**
     * Queue items other than requests.
     */
    private static final Object WAKE = new Object();
    private static final Object STOP = new Object();

    private final GestureImageView view;
    private final boolean ripple;
    private final LinkedBlockingQueue<Object> queue = new LinkedBlockingQueue<>();
    private volatile boolean busy;
    private volatile boolean paused;
    private volatile boolean released;
    private Thread worker;
    private volatile Handler handler;
    private volatile TaskListener taskListener;

    private FillColorFillerN filler;
    private volatile Map<Integer, Integer> areaToBlock = new HashMap<>();
    private final List<ColorTask> executed = new ArrayList<>();
    private final HashMap<Integer, AreaInfo> areaMap = new HashMap<>();
    private final Set<Integer> greyAreas = new HashSet<>();

    /**
     * @param ripple fills of taps grow from the tap point in a short animation instead of
     *               appearing at once
     */
    public FillMachine(GestureImageView view, boolean ripple) {
        this.view = view;
        this.ripple = ripple;
    }

    /**
     * Starts the machine's thread; from now on the view's postTask runs through this queue.
     */
    public synchronized void startQueue() {
        if (worker != null || released) {
            return;
        }
        worker = new Thread(this::loop, "FillMachine");
        worker.start();
        view.setTaskQueue(this);
    }

    // ------------------------------------------------------------------ set-up (init thread)

    /**
     * Reads the region map (indexed at once, so the caller may reuse the bitmap afterwards). With
     * center, the picture at the region map's size, label centres are computed too.
     */
    public void setSourceBitmaps(Bitmap center, Bitmap region) {
        FillColorFillerN f = FillColorFillerN.create(center != null, center);
        if (!f.setRegion(region)) {
            Logger.error(TAG, "region map unreadable");
        }
        filler = f;
    }

    /**
     * Blocks of the picture: block number to the ids of its areas.
     */
    public void setSplitMap(HashMap<Integer, Set<Integer>> blocks) {
        Map<Integer, Integer> map = new HashMap<>();
        if (blocks != null) {
            for (Map.Entry<Integer, Set<Integer>> entry : blocks.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                for (Integer area : entry.getValue()) {
                    map.put(area & 0xffffff, entry.getKey());
                }
            }
        }
        areaToBlock = map;
    }

    private ColorDataCore.RegionIndex regionIndex;

    /**
     * The view's index of blocks and areas, which replaces the split map once prepareRegions runs
     * (areas without a label centre have been dropped from it).
     */
    public void setRegionIndex(ColorDataCore.RegionIndex index) {
        this.regionIndex = index;
    }

    public void prepareRegions() {
        ColorDataCore.RegionIndex index = regionIndex;
        if (index == null) {
            return;
        }
        SparseArray<Set<Integer>> sets = index.regionIdSets;
        Map<Integer, Integer> map = new HashMap<>();
        for (int i = 0; i < sets.size(); i++) {
            Set<Integer> areas = sets.valueAt(i);
            if (areas == null) {
                continue;
            }
            for (Integer area : areas) {
                map.put(area & 0xffffff, sets.keyAt(i));
            }
        }
        areaToBlock = map;
    }

    /**
     * The bitmap fills are drawn into (region map size). With clear it is painted baseColor, the
     * look of unfilled areas (the view passes -1, white).
     */
    public void setEditBitmap(Bitmap bitmap, boolean clear, int baseColor) {
        if (filler != null) {
            filler.setEditBitmap(bitmap, clear, baseColor);
        }
    }

    /**
     * Applies earlier work: colored, the coloured layer of a "colored" picture, becomes what fills
     * reveal; tasks, fills already made, are drawn and count as executed.
     */
    public void preFill(Bitmap colored, List<ColorTask> tasks) {
        if (filler == null) {
            return;
        }
        if (colored != null && !colored.isRecycled()) {
            filler.setTexture(colored);
        }
        if (tasks == null) {
            return;
        }
        synchronized (this) {
            for (ColorTask task : tasks) {
                if (task == null) {
                    continue;
                }
                int area = task.areaId & 0xffffff;
                Integer block = areaToBlock.get(area);
                if (block != null) {
                    task.blockId = block;
                }
                filler.fill(area, task.color);
                record(area, task);
            }
        }
    }

    public String getCenterMapString() {
        return filler == null ? null : filler.getCenterMapString();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    // ------------------------------------------------------------------ queue

    public void submit(BaseRequest request) {
        if (request == null || released) {
            return;
        }
        queue.offer(request);
    }

    /**
     * TaskQueue of the view: runs listener.runnable, then listener.callback, behind the queued
     * requests.
     */
    @Override
    public void post(TaskListener listener) {
        if (listener == null) {
            return;
        }
        if (released) {
            if (listener.runnable != null) {
                listener.runnable.run();
            }
            if (listener.callback != null) {
                listener.callback.run();
            }
            return;
        }
        queue.offer(listener);
    }

    /**
     * listener.callback is called once, on the machine's thread, as soon as the queue is empty
     * (at once when nothing is queued).
     */
    public void setTaskListener(TaskListener listener) {
        this.taskListener = listener;
        if (!released) {
            queue.offer(WAKE);
        }
    }

    public boolean isIdle() {
        return !busy && queue.isEmpty();
    }

    public int getQueueSize() {
        return queue.size();
    }

    /**
     * Tap fills appear at once, without the ripple (used while the finish page replays).
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Stops the machine once the work queued so far is done, then posts message 2.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        if (worker == null) {
            finishRelease();
            return;
        }
        queue.offer(STOP);
    }

    private void finishRelease() {
        view.setTaskQueue(null);
        if (filler != null) {
            filler.release();
        }
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(MSG_RELEASED).sendToTarget();
        }
        handler = null;
        taskListener = null;
    }

    private void loop() {
        while (true) {
            Object item;
            try {
                item = queue.take();
            } catch (InterruptedException e) {
                break;
            }
            if (item == STOP) {
                break;
            }
            busy = true;
            try {
                run(item);
            } catch (RuntimeException e) {
                Logger.error(TAG, "request failed", e);
            } finally {
                busy = false;
            }
            if (queue.isEmpty()) {
                TaskListener l = taskListener;
                if (l != null) {
                    taskListener = null;
                    if (l.callback != null) {
                        l.callback.run();
                    }
                }
            }
        }
        finishRelease();
    }

    private void run(Object item) {
        if (item instanceof TaskListener) {
            TaskListener l = (TaskListener) item;
            if (l.runnable != null) {
                l.runnable.run();
            }
            if (l.callback != null) {
                l.callback.run();
            }
        } else if (item instanceof TapRequest) {
            tap((TapRequest) item);
        } else if (item instanceof FillRequest) {
            fill((FillRequest) item);
        } else if (item instanceof AreaColorRequest) {
            AreaColorRequest r = (AreaColorRequest) item;
            int area = r.area & 0xffffff;
            synchronized (this) {
                if (filler != null && !areaMap.containsKey(area) && filler.paint(area, r.color)) {
                    greyAreas.add(area);
                }
            }
            view.postInvalidate();
        } else if (item instanceof AreaSelectRequest) {
            Set<Integer> keep = ((AreaSelectRequest) item).areas;
            synchronized (this) {
                for (Integer area : greyAreas) {
                    if (!areaMap.containsKey(area) && (keep == null || !keep.contains(area)) && filler != null) {
                        filler.restore(area);
                    }
                }
                greyAreas.clear();
            }
            view.postInvalidate();
        }
    }

    private void tap(TapRequest r) {
        FillColorFillerN f = filler;
        if (f == null) {
            return;
        }
        int area = f.areaAt(r.x, r.y);
        Map<Integer, Integer> blocks = areaToBlock;
        int target = -1;
        if (area >= 0 && isFillable(blocks, area, r.blockNo)) {
            target = area;
        } else {
            // Taps on a line, or just beside the area, still count: the nearest unfilled area of
            // the block within a few pixels is taken.
            int radius = Math.max(2, f.getWidth() / 256);
            target = nearestFillable(f, blocks, r.x, r.y, radius, r.blockNo);
        }
        if (target < 0) {
            // Every refused tap is answered: the screen locked its palette when the tap started
            // (onFillStart) and unlocks it only on a fill or on this message.
            send(MSG_WRONG, r.x, r.y);
            return;
        }
        if (ripple && !paused) {
            int reach = f.reach(target, r.x, r.y);
            for (int i = 1; i < RIPPLE_STEPS; i++) {
                f.fillWithin(target, r.colorIndex, r.x, r.y, reach * i / RIPPLE_STEPS);
                view.postInvalidate();
                try {
                    Thread.sleep(RIPPLE_FRAME_MS);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        ColorTask task = new ColorTask(target, r.colorIndex);
        task.blockId = r.blockNo;
        boolean first;
        synchronized (this) {
            f.fill(target, r.colorIndex);
            first = executed.isEmpty();
            record(target, task);
            greyAreas.remove(target);
        }
        view.postInvalidate();
        send(MSG_FILLED, r.blockNo, target);
        if (first) {
            send(MSG_FIRST_AREA, 0, 0);
        }
    }

    private boolean isFillable(Map<Integer, Integer> blocks, int area, int blockNo) {
        Integer block = blocks.get(area);
        if (block == null || block != blockNo) {
            return false;
        }
        synchronized (this) {
            return !areaMap.containsKey(area);
        }
    }

    private int nearestFillable(FillColorFillerN f, Map<Integer, Integer> blocks, int x, int y, int radius, int blockNo) {
        for (int d = 1; d <= radius; d++) {
            for (int dy = -d; dy <= d; dy++) {
                for (int dx = -d; dx <= d; dx++) {
                    if (Math.abs(dx) != d && Math.abs(dy) != d) {
                        continue;
                    }
                    int area = f.areaAt(x + dx, y + dy);
                    if (area >= 0 && isFillable(blocks, area, blockNo)) {
                        return area;
                    }
                }
            }
        }
        return -1;
    }

    private void fill(FillRequest r) {
        FillColorFillerN f = filler;
        if (f == null || r.task == null) {
            return;
        }
        int area = r.task.areaId & 0xffffff;
        Integer block = areaToBlock.get(area);
        r.task.blockId = block == null ? -1 : block;
        boolean first;
        synchronized (this) {
            if (!f.fill(area, r.task.color)) {
                return;
            }
            first = executed.isEmpty();
            record(area, r.task);
            greyAreas.remove(area);
        }
        view.postInvalidate();
        send(MSG_FILLED, r.task.blockId, area);
        if (first) {
            send(MSG_FIRST_AREA, 0, 0);
        }
    }

    /**
     * Adds a fill to the executed list; an area filled again keeps one entry with the new colour.
     */
    private void record(int area, ColorTask task) {
        AreaInfo info = areaMap.get(area);
        if (info != null) {
            info.color = task.color;
            for (int i = 0; i < executed.size(); i++) {
                if ((executed.get(i).areaId & 0xffffff) == area) {
                    executed.set(i, task);
                    return;
                }
            }
        }
        info = new AreaInfo();
        info.color = task.color;
        areaMap.put(area, info);
        executed.add(task);
    }

    private void send(int what, int arg1, int arg2) {
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, arg1, arg2).sendToTarget();
        }
    }

    // ------------------------------------------------------------------ state

    /**
     * 0 before an edit bitmap is set; 1 when nothing has been filled (a save writes the thumb
     * only); 2 when fills exist (a save writes them too).
     */
    public synchronized int getEditState() {
        if (filler == null || filler.getEditBitmap() == null) {
            return 0;
        }
        return executed.isEmpty() ? 1 : 2;
    }

    /**
     * Copy of the executed fills in the order they were made.
     */
    public synchronized List<ColorTask> getExecutedTasks() {
        return new ArrayList<>(executed);
    }

    /**
     * Copy of the filled areas: area id to its colour.
     */
    public synchronized HashMap<Integer, AreaInfo> getAreaMap() {
        return new HashMap<>(areaMap);
    }

    /**
     * Start of the image data in a picture file (see FillColorFillerN.getDataOffset).
     */
    public int getDataOffset(byte[] data, int length) {
        return FillColorFillerN.create(false, null).getDataOffset(data, length);
    }
}
