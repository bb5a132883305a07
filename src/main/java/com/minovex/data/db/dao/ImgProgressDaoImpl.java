/*
 * Loads the saved fill progress of one picture from img_progress, mapping each matching row's
 * img_id and progress_json to an ImgProgressEntity.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.minovex.data.db.entities.ImgProgressEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for the img_progress table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImgProgressDaoImpl implements ImgProgressDao {
  private final RoomDatabase db;

  public ImgProgressDaoImpl(RoomDatabase db) {
    this.db = db;
  }

  @Override
  public List<ImgProgressEntity> getByImgId(final String imgId) {
    // Every row whose img_id matches is mapped into the list, so no match gives an empty list
    // rather than null.
    final String _sql = "select * from img_progress where img_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null imgId binds NULL, and img_id=NULL is never true, so the result is then empty.
    if (imgId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imgId);
    }
    _argIndex ++;
    // setTransactionSuccessful runs only after mapping finishes; the cursor close and query
    // release in the inner finally run before endTransaction.
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfImgId = _cursor.getColumnIndexOrThrow("img_id");
        final int _cursorIndexOfProgressJson = _cursor.getColumnIndexOrThrow("progress_json");
        final List<ImgProgressEntity> _result = new ArrayList<ImgProgressEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ImgProgressEntity _item;
          _item = new ImgProgressEntity();
          _item.setImgId(_cursor.getString(_cursorIndexOfImgId));
          _item.setProgressJson(_cursor.getString(_cursorIndexOfProgressJson));
          _result.add(_item);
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
}
