/*
 * Contract for queued sync-up tasks: insert a task, list all tasks or those of one type, and
 * delete by id or delete all.
 */
package com.minovex.data.db.dao;

import com.minovex.data.db.entities.SyncUpTaskEntity;

import java.util.List;

/**
 * 同步任务
 */
public interface SyncUpTaskDao {

    List<SyncUpTaskEntity> getAll();

    List<SyncUpTaskEntity> getByType(int type);

    long insert(SyncUpTaskEntity task);

    int deleteById(String id);

    int deleteAll();

}
