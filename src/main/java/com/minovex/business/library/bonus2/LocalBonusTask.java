/*
 * Reads local bonus items page by page on a background thread, starting at startPage and shifted
 * by offset, and filters them. It keeps reading further pages until more than six items are
 * collected or a short page marks the end. The items, the last page read and the end flag go back
 * to the callback on the main thread, unless the task was cancelled.
 */
package com.minovex.business.library.bonus2;

import android.os.AsyncTask;

import com.minovex.business.library.bonus.BonusItem;
import com.minovex.business.library.gallery.GalleryLoader;
import com.minovex.data.repository.ColorImageRepo;

import java.util.LinkedList;
import java.util.List;

class LocalBonusTask extends AsyncTask<Void, Void, LocalBonusTask.LocalBonusResult> {

    private LocalBonusCallback callback;
    private final int startPage;
    private final int pageSize;
    /**
     * Count of items already taken from the remote source, added to every page's start index.
     */
    private final int offset;
    private final GalleryLoader.ImgEntityFilter filter;

    LocalBonusTask(int startPage, int offset, int pageSize, GalleryLoader.ImgEntityFilter filter, LocalBonusCallback callback) {
        this.startPage = startPage;
        this.pageSize = pageSize;
        this.callback = callback;
        this.offset = offset;
        this.filter = filter;
    }

    @Override
    protected void onCancelled() {
        callback = null;
    }

    @Override
    protected LocalBonusResult doInBackground(Void... voids) {
        int page = startPage;
        int realIndex;
        List<BonusItem> bonusList;
        List<BonusItem> result = new LinkedList<>();
        boolean reachedEnd = false;
        do {
            // Example: startPage 2, pageSize 10 and offset 5 read from index 25; the next pass
            // reads from 35.
            realIndex = page * pageSize + offset;
            bonusList = ColorImageRepo.getInstance().loadLocalBonusImgs(realIndex, pageSize);

            // A page shorter than pageSize, including an empty one, is taken as the end of the
            // local data.
            if (bonusList.size() < pageSize) {
                reachedEnd = true;
            }

            if (filter != null) {
                for (BonusItem item : bonusList) {
                    // items of view type 0 are kept without filtering
                    if (item.getViewType() == 0) {
                        result.add(item);
                    } else if (filter.matches(item.imgEntity)) {
                        result.add(item);
                    }
                }
            } else {
                result.addAll(bonusList);
            }
            // Stops at 7 or more items, so with a strict filter one task may read several pages;
            // page then holds the last page read, not the next one.
            if (reachedEnd || result.size() > 6) {
                break;
            }

            page++;
        } while (true);
        LocalBonusResult localBonusResult = new LocalBonusResult();
        localBonusResult.bonuses = result;
        localBonusResult.reachedEnd = reachedEnd;
        localBonusResult.page = page;
        return localBonusResult;
    }

    @Override
    protected void onPostExecute(LocalBonusResult localBonusResult) {
        deliverResult(localBonusResult);
    }

    protected void deliverResult(LocalBonusResult localBonusResult) {
        if (callback != null) {
            callback.onLocalBonusLoadSuccess(localBonusResult.bonuses, localBonusResult.page, localBonusResult.reachedEnd);
        }
    }

    interface LocalBonusCallback {
        void onLocalBonusLoadSuccess(List<BonusItem> bonusList, int page, boolean reachedEnd);
    }

    static class LocalBonusResult {
        List<BonusItem> bonuses;
        int page;
        boolean reachedEnd;
    }
}
