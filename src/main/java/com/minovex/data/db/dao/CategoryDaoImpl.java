/*
 * Keeps the category list. insertAll writes rows through an insert-or-replace adapter, deleteAll
 * empties the table with a reusable shared statement, and getAll reads every row back ordered by
 * rowid. Because each newly written row takes a higher rowid, getAll returns rows in the order
 * they were written. That order matches a freshly received list only when deleteAll has emptied
 * the table before insertAll; otherwise the new rows follow the rows already there. Each call runs
 * in its own transaction.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.Converters;
import com.minovex.data.db.entities.CategoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for the category table. Rows are read back in insertion (rowid) order,
 * which is the order the server sent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryDaoImpl implements CategoryDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public CategoryDaoImpl(RoomDatabase db) {
    this.db = db;
    // The five parameters follow the column list. hidden is turned into an integer by
    // Converters.boolToInt here, and getAll turns it back with Converters.intToBool, so the two
    // converters must stay inverse to each other.
    this.insertionAdapter = new EntityInsertionAdapter<CategoryEntity>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `category`(`id`,`name`,`stat_name`,`tag`,`hidden`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getStatName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStatName());
        }
        if (value.getTag() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTag());
        }
        final int _tmp = Converters.boolToInt(value.isHidden());
        stmt.bindLong(5, _tmp);
      }
    };
    // This statement is held for the life of the DAO. acquire hands out its compiled statement and
    // release must give it back; deleteAll does that in finally, after ending the transaction.
    this.deleteAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // where 1=1 matches every row, so executeUpdateDelete reports the number of categories
        // removed, which is 0 on an empty table.
        final String _query = "delete from category where 1=1";
        return _query;
      }
    };
  }

  @Override
  public List<CategoryEntity> getAll() {
    // The query has no arguments, so the pooled query is acquired with an argument count of 0.
    final String _sql = "select * from category order by rowid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
        final int _cursorIndexOfStatName = _cursor.getColumnIndexOrThrow("stat_name");
        final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
        final int _cursorIndexOfHidden = _cursor.getColumnIndexOrThrow("hidden");
        final List<CategoryEntity> _result = new ArrayList<CategoryEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final CategoryEntity _item;
          _item = new CategoryEntity();
          _item.setId(_cursor.getString(_cursorIndexOfId));
          _item.setName(_cursor.getString(_cursorIndexOfName));
          _item.setStatName(_cursor.getString(_cursorIndexOfStatName));
          _item.setTag(_cursor.getString(_cursorIndexOfTag));
          _item.setHidden(Converters.intToBool(_cursor.getInt(_cursorIndexOfHidden)));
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

  @Override
  public void insertAll(final List<CategoryEntity> categories) {
    db.beginTransaction();
    try {
      // A row that replaces an older one is deleted and inserted again. It therefore takes a new
      // rowid and moves to the end of getAll's order.
      insertionAdapter.insert(categories);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
