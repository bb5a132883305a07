/*
 * Loads all saved works from the local database off the main thread and marks each one highlighted
 * when its block data exists. It then sorts them with a comparator that places status-2 works
 * after the others. The list and the index of its first status-2 work are handed to the callback
 * on the main thread. start runs the task on the shared thread pool, and cancelling drops the
 * callback so no result is delivered.
 */
package com.minovex.business.self.mywork;

import android.os.AsyncTask;

import androidx.core.util.Consumer;

import com.minovex.business.color.cache.ColorWorkStore;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.MyWorkEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class LoadWorksTask extends AsyncTask<Void, Void, LoadWorksTask.WorksResult> {

    private Consumer<WorksResult> callback;

    public LoadWorksTask(Consumer<WorksResult> callback) {
        this.callback = callback;
    }

    public void start() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Clearing the callback lets a cancelled task let go of its receiver; onPostExecute also
        // checks it for null.
        callback = null;
    }

    @Override
    protected final WorksResult doInBackground(Void... voids) {
        List<MyWorkEntity> worksEntity = LocalDataModel.INSTANCE.getAllByTimeDesc();
        List<MyWorkItem> works = new LinkedList<>();
        for (MyWorkEntity workEntity : worksEntity) {
            String workName = workEntity.getId();
            boolean filledImg = ColorWorkStore.hasBlocks(workName);
            MyWorkItem item = new MyWorkItem(workName, workEntity);
            item.highlighted = filledImg;
            works.add(item);
        }
        sortWorks(works);

        int priorityIndex = findPriorityIndex(works);
        return new WorksResult(works, priorityIndex);
    }

    @Override
    protected final void onPostExecute(WorksResult result) {
        super.onPostExecute(result);
        if(callback != null) {
            callback.accept(result);
        }
    }

    /**
     * Equal statuses order by newest lastModified first: 500 against 300 gives delta 200 and
     * returns -1, putting the 500 item first. Otherwise a status-2 work sorts after the other one.
     * Two different non-2 statuses compare equal, so the stable Collections.sort keeps their
     * incoming order.
     */
    private static final Comparator<MyWorkItem> PRIORITY_ORDER = new Comparator<MyWorkItem>() {
        @Override
        public int compare(MyWorkItem i1, MyWorkItem i2) {
            int level1 = i1.getEntity().getStatus();
            int level2 = i2.getEntity().getStatus();
            if (level1 == level2) {
                long delta = i1.getEntity().getLastModified() - i2.getEntity().getLastModified();
                if (delta > 0) {
                    return -1;
                }
                return delta < 0 ? 1 : 0;
            }

            if (level1 == 2)
                return 1;
            if (level2 == 2)
                return -1;
            return 0;
        }
    };


    private static void sortWorks(List<MyWorkItem> works) {
        Collections.sort(works, PRIORITY_ORDER);
    }

    /**
     * Returns the first index whose status is 2, or -1 when there is none. For statuses 1, 0, 2, 2
     * that is 2.
     */
    private static int findPriorityIndex(List<MyWorkItem> works) {
        int size = works.size();
        for (int i = 0; i < size; i++) {
            MyWorkItem work = works.get(i);
            if (work.getEntity().getStatus() == 2) {
                return i;
            }
        }

        return -1;
    }

    public static class WorksResult {
        public final List<MyWorkItem> works;
        public final int priorityIndex;

        WorksResult(List<MyWorkItem> works, int priorityIndex) {
            this.works = works;
            this.priorityIndex = priorityIndex;
        }
    }
}
