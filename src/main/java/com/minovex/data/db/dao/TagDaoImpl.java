/*
 * Deletes the img_progress row of one picture by img_id through a single compiled statement kept
 * for the life of the object.
 */
package com.minovex.data.db.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room data access that removes a picture's saved progress row when its work is deleted.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TagDaoImpl implements TagDao {
  private final RoomDatabase db;

  // SharedSQLiteStatement hands out one reusable compiled statement; acquire and release must be
  // paired, as deleteById does in its finally.
  private final SharedSQLiteStatement deleteByIdStatement;

  public TagDaoImpl(RoomDatabase db) {
    this.db = db;
    this.deleteByIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "delete from img_progress where img_id=?";
        return _query;
      }
    };
  }

  @Override
  public int deleteById(final String imgId) {
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      if (imgId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, imgId);
      }
      _argIndex ++;
      // executeUpdateDelete returns the number of rows removed: 0 when nothing matches, including
      // when imgId is null.
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }
}
