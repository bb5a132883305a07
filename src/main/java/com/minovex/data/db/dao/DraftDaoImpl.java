/*
 * Logs where a picture was opened, for each picture or deep-link claim, and reads those logs back.
 * insert adds one row through a plain INSERT adapter and returns the id SQLite gave it. query and
 * findById run the same select, filtered on claim_id or on pic_id, and map pic_id, claim_id and
 * type into new AnalyzeRecord objects. Each method runs inside its own transaction on the shared
 * database.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.AnalyzeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for the analyze_record table. id is numbered by SQLite, so every insert
 * adds a row and "order by id desc" gives the newest first.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DraftDaoImpl implements DraftDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapter;

  public DraftDaoImpl(RoomDatabase db) {
    this.db = db;
    // Without OR REPLACE, a constraint clash makes the insert throw. The transaction in insert
    // then ends without being marked successful, so nothing is written.
    this.insertionAdapter = new EntityInsertionAdapter<AnalyzeRecord>(db) {
      @Override
      public String createQuery() {
        return "INSERT INTO `analyze_record`(`pic_id`,`claim_id`,`type`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AnalyzeRecord value) {
        if (value.getPicId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPicId());
        }
        if (value.getClaimId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getClaimId());
        }
        stmt.bindLong(3, value.getType());
      }
    };
  }

  @Override
  public long insert(final AnalyzeRecord record) {
    db.beginTransaction();
    try {
      // The value returned is the new row's id; inserting the same picture and claim again adds a
      // separate row with its own id.
      final long _result = insertionAdapter.insertAndReturnId(record);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<AnalyzeRecord> query(final String claimId) {
    // A null claimId binds NULL, and claim_id=NULL is never true, so the result is an empty list
    // rather than the rows that have no claim.
    final String _sql = "select * from analyze_record where claim_id=? order by id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (claimId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, claimId);
    }
    _argIndex ++;
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfPicId = _cursor.getColumnIndexOrThrow("pic_id");
        final int _cursorIndexOfClaimId = _cursor.getColumnIndexOrThrow("claim_id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        // The id column is used only for ordering and is not copied into the records, so two rows
        // with equal values cannot be told apart in the result.
        final List<AnalyzeRecord> _result = new ArrayList<AnalyzeRecord>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final AnalyzeRecord _item;
          _item = new AnalyzeRecord();
          _item.setPicId(_cursor.getString(_cursorIndexOfPicId));
          _item.setClaimId(_cursor.getString(_cursorIndexOfClaimId));
          _item.setType(_cursor.getInt(_cursorIndexOfType));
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
  public List<AnalyzeRecord> findById(final String picId) {
    // The mapping is the same as in query, but keyed on pic_id. If one picture has rows with ids
    // 3, 7 and 5, the list comes back as 7, 5, 3.
    final String _sql = "select * from analyze_record where pic_id=? order by id desc";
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
        final int _cursorIndexOfClaimId = _cursor.getColumnIndexOrThrow("claim_id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final List<AnalyzeRecord> _result = new ArrayList<AnalyzeRecord>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final AnalyzeRecord _item;
          _item = new AnalyzeRecord();
          _item.setPicId(_cursor.getString(_cursorIndexOfPicId));
          _item.setClaimId(_cursor.getString(_cursorIndexOfClaimId));
          _item.setType(_cursor.getInt(_cursorIndexOfType));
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
