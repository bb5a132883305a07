/*
 * Reads and writes per-picture flags and status in pic_status. insert and insertAll both go
 * through one insert-or-replace adapter made in the constructor, so they overwrite a conflicting
 * stored row; the two reads map each cursor row to a new PicStatusEntity. Every method opens a
 * transaction on the shared database, marks it successful only after its work is done and ends it
 * in finally, so an exception rolls the work back.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.PicStatusEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for the pic_status table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheDaoImpl implements CacheDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapter;

  public CacheDaoImpl(RoomDatabase db) {
    this.db = db;
    // Parameter 1 takes pic_id, bound as NULL when the id is null; parameter 2 takes flags and
    // parameter 3 takes status, in the same order as the column list in the query text.
    this.insertionAdapter = new EntityInsertionAdapter<PicStatusEntity>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `pic_status`(`pic_id`,`flags`,`status`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PicStatusEntity value) {
        if (value.getPicId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPicId());
        }
        stmt.bindLong(2, value.getFlags());
        stmt.bindLong(3, value.getStatus());
      }
    };
  }

  @Override
  public List<PicStatusEntity> queryStatus(final String picId) {
    final String _sql = "select * from pic_status where pic_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (picId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, picId);
    }
    _argIndex ++;
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfPicId = _cursor.getColumnIndexOrThrow("pic_id");
        final int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("flags");
        final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
        // The list is sized from the row count; an unknown id gives an empty list, and so does a
        // null one, which pic_id=? never matches.
        final List<PicStatusEntity> _result = new ArrayList<PicStatusEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final PicStatusEntity _item;
          _item = new PicStatusEntity();
          _item.setPicId(_cursor.getString(_cursorIndexOfPicId));
          _item.setFlags(_cursor.getInt(_cursorIndexOfFlags));
          _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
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

  @Override
  public PicStatusEntity[] queryByIds(final String[] picIds) {
    // The IN list gets one placeholder per id: for {"a","b","c"} the text ends "in (?,?,?)",
    // _argCount is 3 and the three ids are bound at positions 1 to 3 in order. A null array throws
    // at length.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from pic_status where pic_id in (");
    final int _inputSize = picIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : picIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfPicId = _cursor.getColumnIndexOrThrow("pic_id");
        final int _cursorIndexOfFlags = _cursor.getColumnIndexOrThrow("flags");
        final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
        // Each matching row comes back once, even when an id is repeated in picIds, and in no set
        // order; the array can therefore be shorter than the input, and it is filled index by
        // index as the cursor moves.
        final PicStatusEntity[] _result = new PicStatusEntity[_cursor.getCount()];
        int _index = 0;
        while(_cursor.moveToNext()) {
          final PicStatusEntity _item;
          _item = new PicStatusEntity();
          _item.setPicId(_cursor.getString(_cursorIndexOfPicId));
          _item.setFlags(_cursor.getInt(_cursorIndexOfFlags));
          _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
          _result[_index] = _item;
          _index ++;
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
  public void insert(final PicStatusEntity entity) {
    db.beginTransaction();
    try {
      // One execution of the shared insert; on a conflict the stored row is replaced, not kept.
      insertionAdapter.insert(entity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<PicStatusEntity> entities) {
    db.beginTransaction();
    try {
      // The whole list is written inside this one transaction, so a failure part-way rolls back
      // every row of it.
      insertionAdapter.insert(entities);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
