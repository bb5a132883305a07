/*
 * Reads and writes unlock records, each an image id with an update time, in the unlock_record
 * table of a shared RoomDatabase. Writes go through an insertion adapter whose SQL replaces a row
 * that conflicts on a unique key. Reads bind the ids into a pooled query, run it in a transaction
 * and map each cursor row to a ColoringRecord.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.ColoringRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for the unlock_record table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImgDetailDaoImpl implements ImgDetailDao {
  private final RoomDatabase db;

  // Built once in the constructor and reused for every insert; its SQL lists img_id and
  // update_time in the order bind fills them.
  private final EntityInsertionAdapter insertionAdapter;

  public ImgDetailDaoImpl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<ColoringRecord>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `unlock_record`(`img_id`,`update_time`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ColoringRecord value) {
        // A null image id binds NULL at index 1; update_time is a primitive long and always binds
        // as a number.
        if (value.getImgId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getImgId());
        }
        stmt.bindLong(2, value.getUpdateTime());
      }
    };
  }

  @Override
  public ColoringRecord queryById(final String imgId) {
    // select * is mapped only through img_id and update_time; getColumnIndexOrThrow throws if
    // either column is absent.
    final String _sql = "select * from unlock_record where img_id=?";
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
        final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
        final ColoringRecord _result;
        // Only the first row is mapped, so any further matching rows are ignored; no row at all
        // gives null.
        if(_cursor.moveToFirst()) {
          _result = new ColoringRecord();
          _result.setImgId(_cursor.getString(_cursorIndexOfImgId));
          _result.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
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
  public List<ColoringRecord> queryByIds(final String[] imgIds) {
    // One placeholder per id; null ids bind NULL and match nothing.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from unlock_record where img_id in (");
    final int _inputSize = imgIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument per id: with ids {a, b, c} the SQL ends in (?,?,?) and a, b, c bind at indexes
    // 1 to 3.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : imgIds) {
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
        final int _cursorIndexOfImgId = _cursor.getColumnIndexOrThrow("img_id");
        final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
        // There is no order by, so rows need not follow the order of imgIds; an id without a
        // record is simply absent, and a duplicated id does not duplicate its row.
        final List<ColoringRecord> _result = new ArrayList<ColoringRecord>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ColoringRecord _item;
          _item = new ColoringRecord();
          _item.setImgId(_cursor.getString(_cursorIndexOfImgId));
          _item.setUpdateTime(_cursor.getLong(_cursorIndexOfUpdateTime));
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
  public long insert(final ColoringRecord record) {
    // insertAndReturnId runs the replace and returns the row id; the transaction commits only if
    // it returns without throwing.
    db.beginTransaction();
    try {
      final long _result = insertionAdapter.insertAndReturnId(record);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }
}
