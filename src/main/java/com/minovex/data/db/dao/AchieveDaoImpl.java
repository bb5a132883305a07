/*
 * Records which achievement ids are in achieve_record and answers whether one is there. insert
 * writes through an insert-or-replace adapter built in the constructor, and exists runs a count
 * query. Both methods wrap their work in a transaction on the shared RoomDatabase, which commits
 * only if setTransactionSuccessful ran before endTransaction.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.AchieveEntity;

/**
 * Room data access for the achieve_record table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AchieveDaoImpl implements AchieveDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapter;

  public AchieveDaoImpl(RoomDatabase db) {
    this.db = db;
    // The adapter compiles its statement once and reuses it; because of OR REPLACE, an id that
    // clashes with a stored row replaces that row instead of making the insert fail.
    this.insertionAdapter = new EntityInsertionAdapter<AchieveEntity>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `achieve_record`(`achieve_id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AchieveEntity value) {
        if (value.achieveId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.achieveId);
        }
      }
    };
  }

  @Override
  public boolean exists(final String achieveId) {
    final String _sql = "select count(0) from achieve_record where achieve_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (achieveId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, achieveId);
    }
    _argIndex ++;
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final boolean _result;
        // count(0) with no GROUP BY yields exactly one row, so column 0 holds the number of
        // matches and any count above zero means true; a null id matches nothing, because
        // achieve_id=NULL is never true in SQL.
        if(_cursor.moveToFirst()) {
          final int _tmp;
          _tmp = _cursor.getInt(0);
          _result = _tmp != 0;
        } else {
          _result = false;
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
  public long insert(final AchieveEntity entity) {
    db.beginTransaction();
    try {
      final long _result = insertionAdapter.insertAndReturnId(entity);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }
}
