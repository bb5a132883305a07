/*
 * Implements SyncUpTaskDao over the sync_up_task_cache table, whose rows hold an id, a cache file
 * key, an integer task type, a creation time and optional extra data. Inserts use an insertion
 * adapter, and deletes reuse shared statements that are acquired and released on each call. Reads
 * map cursor rows into SyncUpTaskEntity objects, oldest first by create_time. Each method runs
 * inside a transaction that is committed only when its work completes without an exception.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.SyncUpTaskEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncUpTaskDaoImpl implements SyncUpTaskDao {
  private final RoomDatabase database;

  // With INSERT OR REPLACE, a task that collides with an existing key replaces that row instead of
  // raising a constraint error.
  private final EntityInsertionAdapter insertAdapter;

  // Shared statement compiled once and reused; each acquire must be paired with a release.
  private final SharedSQLiteStatement deleteByIdStatement;

  // where 1=1 matches every row.
  private final SharedSQLiteStatement deleteAllStatement;

  // Deletes all tasks of one task_type, which is bound as the single argument.
  private final SharedSQLiteStatement deleteByTypeStatement;

  public SyncUpTaskDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<SyncUpTaskEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sync_up_task_cache`(`id`,`cache_file_key`,`task_type`,`create_time`,`extra_data`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncUpTaskEntity value) {
        // Nullable text columns are bound as SQL NULL because bindString rejects null; task type
        // and create time are primitives and are always bound as numbers.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getCacheFileKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCacheFileKey());
        }
        stmt.bindLong(3, value.getTaskType());
        stmt.bindLong(4, value.getCreateTime());
        if (value.getExtraData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getExtraData());
        }
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String query = "delete from sync_up_task_cache where id=?";
        return query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String query = "delete from sync_up_task_cache where 1=1";
        return query;
      }
    };
    this.deleteByTypeStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String query = "delete from sync_up_task_cache where task_type=?";
        return query;
      }
    };
  }

  @Override
  public long insert(SyncUpTaskEntity task) {
    database.beginTransaction();
    try {
      // Returns the SQLite row id of the written row, or -1 if the insert does not succeed.
      long _result = insertAdapter.insertAndReturnId(task);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int deleteById(String id) {
    // The shared statement is released in the finally block only after endTransaction, so it stays
    // bound until the delete has been committed or rolled back.
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds SQL NULL, and id=NULL matches no row in SQL, so the call then deletes
      // nothing and returns 0.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      // Returns the number of rows deleted, which is 0 when no task has that id.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // Returns how many tasks were removed, which is 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public List<SyncUpTaskEntity> getAll() {
    // Ascending create_time puts the oldest task first, so callers that process the list in order
    // handle tasks in creation order.
    final String _sql = "select * from sync_up_task_cache order by create_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.beginTransaction();
    try {
      final Cursor _cursor = database.query(_statement);
      try {
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfCacheFileKey = _cursor.getColumnIndexOrThrow("cache_file_key");
        final int _cursorIndexOfTaskType = _cursor.getColumnIndexOrThrow("task_type");
        final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
        final int _cursorIndexOfExtraData = _cursor.getColumnIndexOrThrow("extra_data");
        // The list is sized to the cursor's row count; an empty table yields an empty list, never
        // null.
        final List<SyncUpTaskEntity> _result = new ArrayList<SyncUpTaskEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final SyncUpTaskEntity _item;
          _item = new SyncUpTaskEntity();
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _item.setId(_tmpId);
          final String _tmpCacheFileKey;
          _tmpCacheFileKey = _cursor.getString(_cursorIndexOfCacheFileKey);
          _item.setCacheFileKey(_tmpCacheFileKey);
          final int _tmpTaskType;
          _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
          _item.setTaskType(_tmpTaskType);
          final long _tmpCreateTime;
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
          _item.setCreateTime(_tmpCreateTime);
          final String _tmpExtraData;
          _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
          _item.setExtraData(_tmpExtraData);
          _result.add(_item);
        }
        // The transaction is marked successful before returning so that endTransaction in the
        // outer finally commits it.
        database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<SyncUpTaskEntity> getByType(int type) {
    // Same row mapping as getAll, restricted to one task_type; type is bound as a long, so type 3
    // selects the rows whose task_type is 3.
    final String _sql = "select * from sync_up_task_cache where task_type=? order by create_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    database.beginTransaction();
    try {
      final Cursor _cursor = database.query(_statement);
      try {
        // Columns are resolved by name, so select * still maps correctly if the table's column
        // order differs; a missing column makes getColumnIndexOrThrow throw.
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfCacheFileKey = _cursor.getColumnIndexOrThrow("cache_file_key");
        final int _cursorIndexOfTaskType = _cursor.getColumnIndexOrThrow("task_type");
        final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
        final int _cursorIndexOfExtraData = _cursor.getColumnIndexOrThrow("extra_data");
        final List<SyncUpTaskEntity> _result = new ArrayList<SyncUpTaskEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final SyncUpTaskEntity _item;
          _item = new SyncUpTaskEntity();
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _item.setId(_tmpId);
          final String _tmpCacheFileKey;
          _tmpCacheFileKey = _cursor.getString(_cursorIndexOfCacheFileKey);
          _item.setCacheFileKey(_tmpCacheFileKey);
          final int _tmpTaskType;
          _tmpTaskType = _cursor.getInt(_cursorIndexOfTaskType);
          _item.setTaskType(_tmpTaskType);
          final long _tmpCreateTime;
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
          _item.setCreateTime(_tmpCreateTime);
          final String _tmpExtraData;
          _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
          _item.setExtraData(_tmpExtraData);
          _result.add(_item);
        }
        database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }
}
