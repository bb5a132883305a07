/*
 * Buffers ShowItem and ShowRecord objects in two lists and hands them to a single worker thread
 * named "ShowRateProcess", which runs one DbBatchWriter per batch. Either list reaching its
 * threshold, or an explicit flush, sends both lists together in one batch.
 */
package com.minovex.analyze;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class EventBatcher {
    private static final int MAX_OPS_BEFORE_COMMIT = 20;
    private final ExecutorService workerExecutor = Executors.newSingleThreadExecutor(EventBatcher::createWorkerThread);

    private LinkedList<ShowItem> pendingRecords = new LinkedList<>();
    private LinkedList<ShowRecord> pendingEvents = new LinkedList<>();

    private static Thread createWorkerThread(Runnable r) {
        return new Thread(r, "ShowRateProcess");
    }

    void addRecord(ShowItem record) {
        pendingRecords.add(record);
        // Records flush when the 20th item arrives; events compare with > instead, so the 21st
        // event triggers the flush.
        if (pendingRecords.size() >= MAX_OPS_BEFORE_COMMIT) {
            flush();
        }
    }

    void addEvent(ShowRecord record) {
        pendingEvents.add(record);
        if (pendingEvents.size() > MAX_OPS_BEFORE_COMMIT) {
            flush();
        }
    }

    void flush() {
        if (!pendingRecords.isEmpty() || !pendingEvents.isEmpty()) {
            // The writer gets copies and the pending lists are cleared, so items added afterwards
            // start a new batch while the worker handles the snapshot.
            LinkedList<ShowItem> records = new LinkedList<>(pendingRecords);
            LinkedList<ShowRecord> events = new LinkedList<>(pendingEvents);

            pendingRecords.clear();
            pendingEvents.clear();

            submitBatch(records, events);
        }
    }

    private void submitBatch(List<ShowItem> showItemList, List<ShowRecord> showRecordList) {
        // A single-thread executor writes batches one at a time, in submission order.
        workerExecutor.submit(new DbBatchWriter(showItemList, showRecordList));
    }
}
