/*
 * Stores and queries rows of the mywork_imgs table through a Room database, converting them to and
 * from MyWorkEntity objects. The constructor prepares one insert-or-replace adapter and two
 * reusable delete statements. Query methods build a pooled RoomSQLiteQuery on each call, bind its
 * arguments, and map each cursor row by column name. Every method except countFinishedBetween runs
 * inside a transaction that is marked successful only after its work completes and is ended in a
 * finally block. The lotLv int array is kept as JSON text, written with Converters.intArrayToJson
 * and read back with jsonToIntArray. The two count methods count only rows whose state is 2.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.Converters;
import com.minovex.data.db.entities.MyWorkEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class MyWorkDaoImpl implements MyWorkDao {
  /**
   * The database that compiles every statement and on which every transaction begins and ends.
   */
  private final RoomDatabase db;

  /**
   * Writes all nine mywork_imgs columns with INSERT OR REPLACE; both insert and insertAll use it.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Reusable statement that removes every row; deleteAll uses it.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Reusable statement that removes rows by id; deleteById uses it.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  public MyWorkDaoImpl(RoomDatabase db) {
    this.db = db;
    // When an inserted row collides with a stored one on a unique or primary key, SQLite replaces
    // the stored row instead of failing, so inserting it again acts as an overwrite.
    this.insertionAdapter = new EntityInsertionAdapter<MyWorkEntity>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `mywork_imgs`(`id`,`type`,`state`,`artifact`,`lastModified`,`sizeType`,`lotLv`,`progress`,`quotes`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyWorkEntity value) {
        // Placeholders follow the column order in createQuery, starting at 1. A null string field
        // is bound as NULL because bindString does not accept null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // type, state, lastModified, sizeType and progress go through bindLong with no NULL
        // branch.
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getState());
        if (value.getArtifact() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getArtifact());
        }
        stmt.bindLong(5, value.getLastModified());
        stmt.bindLong(6, value.getSizeType());
        final String _tmp;
        // lotLv is an int array stored as JSON text; a null conversion result is written as SQL
        // NULL.
        _tmp = Converters.intArrayToJson(value.getLotLv());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindLong(8, value.getProgress());
        if (value.getQuotes() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getQuotes());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // 1=1 holds for every row, so this statement empties the table.
        final String _query = "delete from mywork_imgs where 1=1";
        return _query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "delete from mywork_imgs where id=?";
        return _query;
      }
    };
  }

  /**
   * Writes the whole list in one transaction. If any row fails, endTransaction runs without the
   * success mark and none of the list is kept.
   */
  @Override
  public void insertAll(final List<MyWorkEntity> workEntities) {
    db.beginTransaction();
    try {
      insertionAdapter.insert(workEntities);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Single-entity form of insertAll, wrapped in its own transaction so that a failure leaves the
   * table unchanged.
   */
  @Override
  public void insert(final MyWorkEntity entity) {
    db.beginTransaction();
    try {
      insertionAdapter.insert(entity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns the number of rows deleted: for example, 5 when the table held five entries and 0 when
   * it was already empty. The shared statement is released in the finally after the transaction
   * ends.
   */
  @Override
  public int deleteAll() {
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  /**
   * Returns how many rows had this id. A null id binds NULL, which id = ? never matches, so the
   * result is 0.
   */
  @Override
  public int deleteById(final String id) {
    final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  /**
   * Lists every entry with the largest lastModified first, so rows stamped 100, 300 and 200 come
   * back as 300, 200, 100. Rows with equal stamps have no defined order among themselves.
   */
  @Override
  public List<MyWorkEntity> getAllByLastModified() {
    final String _sql = "select * from mywork_imgs order by lastModified desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
        final int _cursorIndexOfArtifact = _cursor.getColumnIndexOrThrow("artifact");
        final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
        final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
        final int _cursorIndexOfLotLv = _cursor.getColumnIndexOrThrow("lotLv");
        final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
        final int _cursorIndexOfQuotes = _cursor.getColumnIndexOrThrow("quotes");
        // The list is presized to the cursor's row count. An empty table gives an empty list, not
        // null.
        final List<MyWorkEntity> _result = new ArrayList<MyWorkEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MyWorkEntity _item;
          _item = new MyWorkEntity();
          _item.setId(_cursor.getString(_cursorIndexOfId));
          _item.setType(_cursor.getInt(_cursorIndexOfType));
          _item.setState(_cursor.getInt(_cursorIndexOfState));
          _item.setArtifact(_cursor.getString(_cursorIndexOfArtifact));
          _item.setLastModified(_cursor.getLong(_cursorIndexOfLastModified));
          _item.setSizeType(_cursor.getInt(_cursorIndexOfSizeType));
          final int[] _tmp;
          // Converters decodes lotLv from its JSON text back into an int array.
          _tmp = Converters.jsonToIntArray(_cursor.getString(_cursorIndexOfLotLv));
          _item.setLotLv(_tmp);
          _item.setProgress(_cursor.getInt(_cursorIndexOfProgress));
          _item.setQuotes(_cursor.getString(_cursorIndexOfQuotes));
          _result.add(_item);
        }
        // The success mark is set only after every row is mapped. The finally blocks then close
        // the cursor and release the pooled query before the transaction ends.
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

  /**
   * Maps rows the same way as getAllByLastModified but has no ORDER BY, so SQLite returns them in
   * whatever order its scan produces.
   */
  @Override
  public List<MyWorkEntity> getAll() {
    final String _sql = "select * from mywork_imgs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
        final int _cursorIndexOfArtifact = _cursor.getColumnIndexOrThrow("artifact");
        final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
        final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
        final int _cursorIndexOfLotLv = _cursor.getColumnIndexOrThrow("lotLv");
        final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
        final int _cursorIndexOfQuotes = _cursor.getColumnIndexOrThrow("quotes");
        final List<MyWorkEntity> _result = new ArrayList<MyWorkEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MyWorkEntity _item;
          _item = new MyWorkEntity();
          _item.setId(_cursor.getString(_cursorIndexOfId));
          _item.setType(_cursor.getInt(_cursorIndexOfType));
          _item.setState(_cursor.getInt(_cursorIndexOfState));
          _item.setArtifact(_cursor.getString(_cursorIndexOfArtifact));
          _item.setLastModified(_cursor.getLong(_cursorIndexOfLastModified));
          _item.setSizeType(_cursor.getInt(_cursorIndexOfSizeType));
          final int[] _tmp;
          _tmp = Converters.jsonToIntArray(_cursor.getString(_cursorIndexOfLotLv));
          _item.setLotLv(_tmp);
          _item.setProgress(_cursor.getInt(_cursorIndexOfProgress));
          _item.setQuotes(_cursor.getString(_cursorIndexOfQuotes));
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

  /**
   * Returns a list rather than a single entity: every row whose id equals the argument. The list
   * is empty when no row matches or when id is null.
   */
  @Override
  public List<MyWorkEntity> findById(final String id) {
    final String _sql = "select * from mywork_imgs where id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
        final int _cursorIndexOfArtifact = _cursor.getColumnIndexOrThrow("artifact");
        final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
        final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
        final int _cursorIndexOfLotLv = _cursor.getColumnIndexOrThrow("lotLv");
        final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
        final int _cursorIndexOfQuotes = _cursor.getColumnIndexOrThrow("quotes");
        final List<MyWorkEntity> _result = new ArrayList<MyWorkEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MyWorkEntity _item;
          _item = new MyWorkEntity();
          _item.setId(_cursor.getString(_cursorIndexOfId));
          _item.setType(_cursor.getInt(_cursorIndexOfType));
          _item.setState(_cursor.getInt(_cursorIndexOfState));
          _item.setArtifact(_cursor.getString(_cursorIndexOfArtifact));
          _item.setLastModified(_cursor.getLong(_cursorIndexOfLastModified));
          _item.setSizeType(_cursor.getInt(_cursorIndexOfSizeType));
          final int[] _tmp;
          _tmp = Converters.jsonToIntArray(_cursor.getString(_cursorIndexOfLotLv));
          _item.setLotLv(_tmp);
          _item.setProgress(_cursor.getInt(_cursorIndexOfProgress));
          _item.setQuotes(_cursor.getString(_cursorIndexOfQuotes));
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

  /**
   * Builds the IN list at call time with one placeholder per id; three ids give in (?,?,?), bound
   * to positions 1, 2 and 3. A null array throws NullPointerException at ids.length, and null
   * elements bind NULL and match nothing. A repeated id does not repeat rows, because IN only
   * tests membership.
   */
  @Override
  public List<MyWorkEntity> getByIds(final String[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select * from mywork_imgs where id in (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the ids, so the argument count is just the array length.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      // Positions are 1-based and advance once per id, so each id fills the slot of its own
      // placeholder.
      _argIndex ++;
    }
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
        final int _cursorIndexOfArtifact = _cursor.getColumnIndexOrThrow("artifact");
        final int _cursorIndexOfLastModified = _cursor.getColumnIndexOrThrow("lastModified");
        final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
        final int _cursorIndexOfLotLv = _cursor.getColumnIndexOrThrow("lotLv");
        final int _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress");
        final int _cursorIndexOfQuotes = _cursor.getColumnIndexOrThrow("quotes");
        final List<MyWorkEntity> _result = new ArrayList<MyWorkEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MyWorkEntity _item_1;
          _item_1 = new MyWorkEntity();
          _item_1.setId(_cursor.getString(_cursorIndexOfId));
          _item_1.setType(_cursor.getInt(_cursorIndexOfType));
          _item_1.setState(_cursor.getInt(_cursorIndexOfState));
          _item_1.setArtifact(_cursor.getString(_cursorIndexOfArtifact));
          _item_1.setLastModified(_cursor.getLong(_cursorIndexOfLastModified));
          _item_1.setSizeType(_cursor.getInt(_cursorIndexOfSizeType));
          final int[] _tmp;
          _tmp = Converters.jsonToIntArray(_cursor.getString(_cursorIndexOfLotLv));
          _item_1.setLotLv(_tmp);
          _item_1.setProgress(_cursor.getInt(_cursorIndexOfProgress));
          _item_1.setQuotes(_cursor.getString(_cursorIndexOfQuotes));
          _result.add(_item_1);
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

  /**
   * Counts rows whose state is 2; count(0) counts every matching row. An aggregate without GROUP
   * BY yields one row, and the fallback of 0 covers a cursor that has no first row.
   */
  @Override
  public int countFinished() {
    final String _sql = "select count(0) from mywork_imgs where state = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _result;
        if(_cursor.moveToFirst()) {
          _result = _cursor.getInt(0);
        } else {
          _result = 0;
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

  /**
   * Counts state-2 rows in the half-open range from <= lastModified < to. With from 100 and to
   * 200, a row at 100 counts and a row at 200 does not, and any from >= to gives 0. Unlike the
   * other methods, this query runs without beginTransaction.
   */
  @Override
  public int countFinishedBetween(final long from, final long to) {
    final String _sql = "select count(0) from mywork_imgs where state = 2 and lastModified >= ? and lastModified < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Argument 1 is the inclusive lower bound; argument 2 is the exclusive upper bound.
    _statement.bindLong(_argIndex, from);
    _argIndex = 2;
    _statement.bindLong(_argIndex, to);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when reading the count throws.
      _cursor.close();
      _statement.release();
    }
  }
}
