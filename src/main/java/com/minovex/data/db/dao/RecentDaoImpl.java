/*
 * Stores and reads one action record per picture in img_classify: its type, time and data string.
 * insertAction writes through a replace-on-conflict adapter built in the constructor.
 * queryActionById binds the id into a pooled query, reads the first matching row inside a
 * transaction and maps it to an ActionEntity, or returns null when there is none.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.ActionEntity;

/**
 * Room data access for the img_classify table: one row per picture, the latest action wins.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecentDaoImpl implements RecentDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapter;

  public RecentDaoImpl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<ActionEntity>(db) {
      @Override
      public String createQuery() {
        // The column order img_id, classify, update_time, data matches bind indexes 1 to 4; the
        // entity's type goes into classify and its time into update_time.
        return "INSERT OR REPLACE INTO `img_classify`(`img_id`,`classify`,`update_time`,`data`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActionEntity value) {
        // Null imgId and null data bind NULL; type and time are primitives and always bind as
        // numbers.
        if (value.getImgId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getImgId());
        }
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getTime());
        if (value.getData() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getData());
        }
      }
    };
  }

  @Override
  public ActionEntity queryActionById(final String imgId) {
    final String _sql = "select * from img_classify where img_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (imgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imgId);
    }
    _argIndex ++;
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfImgId = _cursor.getColumnIndexOrThrow("img_id");
        // classify is read back into type, mirroring the mapping used on insert.
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("classify");
        final int _cursorIndexOfTime = _cursor.getColumnIndexOrThrow("update_time");
        final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
        final ActionEntity _result;
        // Only the first row is mapped; when no row matches, null is returned.
        if(_cursor.moveToFirst()) {
          _result = new ActionEntity();
          _result.setImgId(_cursor.getString(_cursorIndexOfImgId));
          _result.setType(_cursor.getInt(_cursorIndexOfType));
          _result.setTime(_cursor.getLong(_cursorIndexOfTime));
          _result.setData(_cursor.getString(_cursorIndexOfData));
        } else {
          _result = null;
        }
        db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public long insertAction(final ActionEntity entity) {
    db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row; the commit happens only if the insert
      // returns without throwing.
      final long _result = insertionAdapter.insertAndReturnId(entity);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }
}
