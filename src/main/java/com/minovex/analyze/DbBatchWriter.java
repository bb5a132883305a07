/*
 * A Runnable that writes a batch of picture shows and rates into the picture status table and logs
 * each one it newly records. Both passes query the existing rows by id and decide per item from
 * the stored status: missing or 0 means unseen, 1 means shown, and other values mean rated.
 * Changed rows are saved with one insertAll, and events are logged through PbnAnalyze.PicShowRate.
 */
package com.minovex.analyze;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.minovex.data.db.dao.CacheDao;
import com.minovex.data.db.entities.PicStatusEntity;
import com.minovex.data.repository.ColorImageRepo;

class DbBatchWriter implements Runnable {

    private final List<ShowItem> showItems;
    private final List<ShowRecord> rateItems;
    private final CacheDao dao;

    DbBatchWriter(List<ShowItem> showItems, List<ShowRecord> rateItems) {
        this.showItems = showItems;
        this.rateItems = rateItems;
        this.dao = ColorImageRepo.getInstance().getDatabase().cacheDao();
    }

    @Override
    public void run() {
        // Order matters. If a picture is shown and rated in one batch, the show pass writes status
        // 1 and logs the show. The rate pass then finds status 1 and logs only the rate action, so
        // no second show event is sent.
        writeShows();
        writeRates();
    }

    private void writeRates() {
        if (rateItems.isEmpty()) {
            return;
        }
        final int size = rateItems.size();
        String[] ids = new String[size];
        for (int i = 0; i < size; i++) {
            ShowRecord item = rateItems.get(i);
            ids[i] = item.entityId;
        }
        // One query covers the whole batch, and the map then gives each item's row without another
        // query.
        PicStatusEntity[] dbItems = dao.queryByIds(ids);
        Map<String, PicStatusEntity> map = new HashMap<>();
        for (PicStatusEntity entity : dbItems) {
            map.put(entity.getPicId(), entity);
        }
        List<PicStatusEntity> toWrite = new LinkedList<>();
        // The map is not updated inside this loop, so an id that repeats in the list is written
        // and logged once for each occurrence.
        for (ShowRecord item : rateItems) {
            PicStatusEntity dbItem = map.get(item.entityId);
            boolean exists = dbItem != null && dbItem.getStatus() != 0;
            // status 1 means shown only, any other non-zero status means already rated
            boolean rated = exists && dbItem.getStatus() != 1;
            // A rate on a picture with no recorded show logs the show as well, so every logged
            // rate has a show event.
            if (!exists) {
                PicStatusEntity entity = newEntity(item.entityId, dbItem);
                entity.setStatus(2);
                toWrite.add(entity);
                PbnAnalyze.PicShowRate.logRateShow(item.entityId, item.from);
                PbnAnalyze.PicShowRate.logRateAction(item.entityId, item.type, item.from);
            } else if (!rated) {
                PicStatusEntity entity = newEntity(item.entityId, dbItem);
                entity.setStatus(2);
                toWrite.add(entity);
                PbnAnalyze.PicShowRate.logRateAction(item.entityId, item.type, item.from);
            }
        }
        if (!toWrite.isEmpty()) {
            dao.insertAll(toWrite);
        }
    }

    /**
     * Builds a fresh row for picId. Flags from the existing row, when there is one, are carried
     * over so that rewriting the status does not reset the progress bits that PicStatusUpdater
     * keeps there.
     */
    private PicStatusEntity newEntity(String picId, PicStatusEntity dbItem) {
        PicStatusEntity entity = new PicStatusEntity();
        entity.setPicId(picId);
        if (dbItem != null) {
            entity.setFlags(dbItem.getFlags());
        }
        return entity;
    }

    private void writeShows() {
        if (showItems.isEmpty()) {
            return;
        }
        final int size = showItems.size();
        String[] ids = new String[size];
        for (int i = 0; i < size; i++) {
            ShowItem item = showItems.get(i);
            ids[i] = item.picId;
        }
        PicStatusEntity[] dbItems = dao.queryByIds(ids);
        Map<String, PicStatusEntity> map = new HashMap<>();
        for (PicStatusEntity entity : dbItems) {
            map.put(entity.getPicId(), entity);
        }
        List<PicStatusEntity> toWrite = new LinkedList<>();
        for (ShowItem item : showItems) {
            PicStatusEntity dbItem = map.get(item.picId);
            // A row with status 0 counts as not shown, so it is rewritten with status 1 and keeps
            // its flags.
            boolean exists = dbItem != null && dbItem.getStatus() != 0;
            boolean shouldNewSave = !exists;
            if (shouldNewSave) {
                PicStatusEntity entity = newEntity(item.picId, dbItem);
                entity.setStatus(1);
                toWrite.add(entity);
                PbnAnalyze.PicShowRate.logRateShow(item.picId, item.from);
            }
        }
        if (!toWrite.isEmpty()) {
            dao.insertAll(toWrite);
        }
    }
}
