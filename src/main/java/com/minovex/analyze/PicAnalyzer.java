/*
 * Moves picture show and rate tracking onto a background HandlerThread. queueShow, cancelShow and
 * queueRate post messages to PicAnalyzerHandler, which adds records to an EventBatcher on that
 * thread only, and a Timer posts a flush message every two minutes. start must be called first,
 * because the queue methods ignore calls while there is no handler. stop cancels the timer and
 * quits the thread, optionally flushing first.
 */
package com.minovex.analyze;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class PicAnalyzer {

    private static PicAnalyzer instance;

    /**
     * Replaces the singleton with a fresh instance, which has no thread until start is called.
     */
    public static void reset() {
        instance = new PicAnalyzer();
    }

    public static PicAnalyzer getInstance() {
        if (instance == null) {
            instance = new PicAnalyzer();
        }
        return instance;
    }

    private Timer timer;
    private PicAnalyzerHandler handler;
    private HandlerThread thread;

    private PicAnalyzer() {
    }

    public void start() {
        // Stopping first means that a second start replaces the old thread and timer instead of
        // running two of each.
        stop(true);
        thread = new HandlerThread("PicAnalyzer");
        thread.setDaemon(true);
        thread.start();
        handler = new PicAnalyzerHandler(thread.getLooper());
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 4;
                handler.sendMessage(msg);
            }
        }, 120 * 1000, 120 * 1000);
    }

    public void stop(boolean immediately) {
        if (timer == null || thread == null || handler == null) {
            return;
        }
        timer.cancel();
        // Drops every queued message, including shows that are still inside their one-second
        // delay.
        handler.removeCallbacksAndMessages(null);
        if (immediately) {
            thread.quitSafely();
            handler = null;
            thread = null;
        } else {
            // flush pending records before the thread quits
            final PicAnalyzerHandler h = handler;
            Message msg = h.obtainMessage();
            msg.what = 4;
            handler.sendMessage(msg);
            final HandlerThread t = thread;
            h.post(t::quitSafely);
            handler = null;
            thread = null;
        }
    }


    public void queueShow(String picId, PbnAnalyze.PicShowRate.From from) {
        if (handler == null || thread == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = 2;
        // Interned so that cancelShow, which passes its own string, matches this obj;
        // Handler.removeMessages compares obj by reference.
        message.obj = picId.intern();
        message.getData().putSerializable("from", from);
        // A show is recorded only if it is not cancelled within one second; for example, a picture
        // scrolled past in half a second is never counted.
        handler.sendMessageDelayed(message, 1000);
    }

    public void cancelShow(String picId) {
        if (handler == null || thread == null) {
            return;
        }
        handler.removeMessages(2, picId.intern());
    }

    public void queueRate(String picId, PbnAnalyze.PicShowRate.Type type, PbnAnalyze.PicShowRate.From from) {
        if (handler == null || thread == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = 3;
        message.obj = new Object[]{picId, from, type};
        // Rates are sent without delay and cannot be cancelled.
        handler.sendMessage(message);
    }

    private static class PicAnalyzerHandler extends Handler {

        /**
         * Used only on the handler thread, so it needs no locking.
         */
        EventBatcher processor = new EventBatcher();

        PicAnalyzerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message codes: 2 is a delayed show, 3 is a rate, and 4 flushes the batch.
            if (msg.what == 2) {
                String picId = (String) msg.obj;
                PbnAnalyze.PicShowRate.From from = (PbnAnalyze.PicShowRate.From) msg.getData().getSerializable("from");
                processor.addRecord(new ShowItem(picId, from));
            } else if (msg.what == 3) {
                String picId = (String) ((Object[]) msg.obj)[0];
                PbnAnalyze.PicShowRate.From from = (PbnAnalyze.PicShowRate.From) ((Object[]) msg.obj)[1];
                PbnAnalyze.PicShowRate.Type type = (PbnAnalyze.PicShowRate.Type) ((Object[]) msg.obj)[2];
                processor.addEvent(new ShowRecord(picId, from, type));
            } else if (msg.what == 4) {
                processor.flush();
            }
        }
    }


}
