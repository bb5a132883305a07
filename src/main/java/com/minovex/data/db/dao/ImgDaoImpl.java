/*
 * Reads and writes rows of the color_imgs SQLite table through a Room database and maps them to
 * and from ImgEntity objects. The constructor builds reusable statements once, all tied to the
 * same database: an insert-or-replace adapter, an update adapter keyed on id, and two shared
 * delete statements. Each public method begins a transaction on that database and runs one
 * statement. It marks the transaction successful only after that work completes, and ends it in a
 * finally block so that a thrown exception rolls the work back. Two of the sixteen columns hold
 * int arrays stored as JSON text through Converters.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.Converters;
import com.minovex.data.db.entities.ImgEntity;

import java.util.List;

@SuppressWarnings("unchecked")
public final class ImgDaoImpl implements ImgDao {
  /**
   * The database that compiles every statement below; all transactions begin and end on it.
   */
  private final RoomDatabase db;

  /**
   * Builds an INSERT OR REPLACE over all sixteen color_imgs columns; insertAll uses it.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Rewrites every column of the row whose id matches the entity's own id.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Shared statement that deletes every row of the table.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Shared statement that deletes rows with a given id; deleteById acquires and releases it on
   * each call.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  public ImgDaoImpl(RoomDatabase db) {
    this.db = db;
    // If an inserted row collides with a stored one on a unique or primary key, SQLite deletes the
    // stored row and inserts the new one instead of raising an error.
    this.insertionAdapter = new EntityInsertionAdapter<ImgEntity>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `color_imgs`(`id`,`png`,`zip_file`,`gif`,`pdf`,`region`,`publish`,`colorPlan`,`center`,`day`,`coloredUrls`,`type`,`access`,`sizeType`,`thumbnail`,`quotes`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImgEntity value) {
        // Placeholders are 1-based and follow the column order in createQuery. A null string field
        // is bound as SQL NULL because bindString does not accept null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getPng() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPng());
        }
        if (value.getZipFile() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getZipFile());
        }
        if (value.getGif() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGif());
        }
        if (value.getPdf() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPdf());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRegion());
        }
        // The numeric fields publish, day and access go through bindLong and have no NULL branch.
        stmt.bindLong(7, value.getPublish());
        final String _tmp;
        // Converters serializes the int array to JSON text; if it returns null, the column gets
        // SQL NULL.
        _tmp = Converters.intArrayToJson(value.getColorPlan());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        if (value.getCenter() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCenter());
        }
        stmt.bindLong(10, value.getDay());
        final String _tmp_1;
        _tmp_1 = Converters.intArrayToJson(value.getColoredUrls());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_1);
        }
        if (value.getType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getType());
        }
        stmt.bindLong(13, value.getAccess());
        if (value.getSizeType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSizeType());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getThumbnail());
        }
        if (value.getQuotes() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getQuotes());
        }
      }
    };
    // The SET list rewrites all sixteen columns, including id, and a seventeenth placeholder finds
    // the row by the entity's id. With OR REPLACE, a unique-key collision caused by the new values
    // overwrites the other row instead of failing.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ImgEntity>(db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `color_imgs` SET `id` = ?,`png` = ?,`zip_file` = ?,`gif` = ?,`pdf` = ?,`region` = ?,`publish` = ?,`colorPlan` = ?,`center` = ?,`day` = ?,`coloredUrls` = ?,`type` = ?,`access` = ?,`sizeType` = ?,`thumbnail` = ?,`quotes` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImgEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getPng() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPng());
        }
        if (value.getZipFile() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getZipFile());
        }
        if (value.getGif() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGif());
        }
        if (value.getPdf() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPdf());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRegion());
        }
        stmt.bindLong(7, value.getPublish());
        final String _tmp;
        _tmp = Converters.intArrayToJson(value.getColorPlan());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        if (value.getCenter() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCenter());
        }
        stmt.bindLong(10, value.getDay());
        final String _tmp_1;
        _tmp_1 = Converters.intArrayToJson(value.getColoredUrls());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_1);
        }
        if (value.getType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getType());
        }
        stmt.bindLong(13, value.getAccess());
        if (value.getSizeType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSizeType());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getThumbnail());
        }
        if (value.getQuotes() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getQuotes());
        }
        // Placeholder 17 is the WHERE id = ? argument and gets the same id as placeholder 1, so
        // the row keeps its key. A null id matches no row, because id = NULL is never true in SQL.
        if (value.getId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getId());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // WHERE 1=1 is true for every row, so running this statement empties the table.
        final String _query = "DELETE FROM COLOR_IMGS WHERE 1=1";
        return _query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        // SQLite matches table names without regard to case, so COLOR_IMGS is the same color_imgs
        // table the adapters write.
        final String _query = "delete from COLOR_IMGS where id=?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction, so either every row is written or, if any bind or
   * insert throws, none is. Returns one SQLite row id per entity, in list order. An empty list
   * yields an empty array.
   */
  @Override
  public long[] insertAll(final List<ImgEntity> imgs) {
    db.beginTransaction();
    try {
      final long[] _result = insertionAdapter.insertAndReturnIdsArray(imgs);
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Borrows the shared compiled statement, then returns it in the finally after the transaction
   * ends so later calls can reuse it. Returns the number of rows removed. With a null id, NULL is
   * bound, and because id = NULL matches nothing the result is 0.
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
   * Only eleven columns are selected. zip_file, gif, colorPlan, center and coloredUrls are not
   * read, so those fields of the returned entity stay as a new ImgEntity leaves them.
   */
  @Override
  public ImgEntity getById(final String id) {
    final String _sql = "select id, png, pdf, region, publish, day, type, access, thumbnail, sizeType, quotes from COLOR_IMGS where id=?";
    // Takes a pooled query object sized for one argument; release in the finally below hands it
    // back to the pool.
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
        // Column positions are looked up by name once, before any row is read.
        // getColumnIndexOrThrow throws IllegalArgumentException if a name is absent from the
        // result.
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfPng = _cursor.getColumnIndexOrThrow("png");
        final int _cursorIndexOfPdf = _cursor.getColumnIndexOrThrow("pdf");
        final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
        final int _cursorIndexOfPublish = _cursor.getColumnIndexOrThrow("publish");
        final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfAccess = _cursor.getColumnIndexOrThrow("access");
        final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
        final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
        final int _cursorIndexOfQuotes = _cursor.getColumnIndexOrThrow("quotes");
        final ImgEntity _result;
        // Only the first matching row is mapped. An id that matches nothing makes the method
        // return null rather than throw.
        if(_cursor.moveToFirst()) {
          _result = new ImgEntity();
          _result.setId(_cursor.getString(_cursorIndexOfId));
          _result.setPng(_cursor.getString(_cursorIndexOfPng));
          _result.setPdf(_cursor.getString(_cursorIndexOfPdf));
          _result.setRegion(_cursor.getString(_cursorIndexOfRegion));
          // publish is read with getLong; day and access are read with getInt.
          _result.setPublish(_cursor.getLong(_cursorIndexOfPublish));
          _result.setDay(_cursor.getInt(_cursorIndexOfDay));
          _result.setType(_cursor.getString(_cursorIndexOfType));
          _result.setAccess(_cursor.getInt(_cursorIndexOfAccess));
          _result.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
          _result.setSizeType(_cursor.getString(_cursorIndexOfSizeType));
          _result.setQuotes(_cursor.getString(_cursorIndexOfQuotes));
        } else {
          _result = null;
        }
        db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor and the pooled query are released before the transaction ends, whether or not
        // mapping threw.
        _cursor.close();
        _statement.release();
      }
    } finally {
      db.endTransaction();
    }
  }
}
