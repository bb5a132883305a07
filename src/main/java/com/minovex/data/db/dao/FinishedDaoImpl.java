/*
 * Stores cached picture lists as (key, picture id) rows in img_record and reads one page of a list
 * back as full picture rows from color_imgs. insertAll appends rows with a plain INSERT,
 * replaceKeys deletes the given (key, id) pairs with one shared statement, and query joins the two
 * tables and orders the result by seq. Calling replaceKeys for a batch and then insertAll with the
 * same pairs moves those pictures to the end of their lists instead of leaving a second row for
 * each. Each method holds its own transaction on the shared database.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.Converters;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.db.entities.ImgRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for cached picture lists: img_record rows name a list (key) and a picture,
 * and the list is read back joined with color_imgs in insertion (seq) order.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FinishedDaoImpl implements FinishedDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapter;

  // This statement is reused by every replaceKeys call; each use is bracketed by acquire and
  // release.
  private final SharedSQLiteStatement deleteRecordStatement;

  public FinishedDaoImpl(RoomDatabase db) {
    this.db = db;
    this.insertionAdapter = new EntityInsertionAdapter<ImgRecord>(db) {
      @Override
      public String createQuery() {
        // seq is left out so SQLite numbers the row after every earlier one; that number
        // keeps the list order.
        return "INSERT INTO `img_record`(`key`,`img_id`) VALUES (?,?)";
      }

      // A null key or picture id is stored as NULL. Such a row can never be found by query or
      // removed by replaceKeys, because comparing with = ? against NULL is never true.
      @Override
      public void bind(SupportSQLiteStatement stmt, ImgRecord value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getImgId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImgId());
        }
      }
    };
    this.deleteRecordStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "delete from img_record where `key`=? and img_id=?";
        return _query;
      }
    };
  }

  @Override
  public List<ImgEntity> query(final String key, final int limit, final int offset) {
    // Records whose picture has no color_imgs row are dropped by the inner join.
    final String _sql = "select color_imgs.* from color_imgs inner join img_record on color_imgs.id = img_record.img_id where img_record.`key` = ? order by img_record.seq limit ? offset ?";
    // Three arguments are bound in order: key, limit, offset. For pages of 20, offset 40 returns
    // the 41st to 60th records by seq. A negative limit means no upper bound in SQLite.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex ++;
    _statement.bindLong(_argIndex, limit);
    _argIndex ++;
    _statement.bindLong(_argIndex, offset);
    _argIndex ++;
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        // Column indexes are looked up by name once, before the loop; select color_imgs.* returns
        // only that table's columns, so no img_record column can shadow them.
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfPng = _cursor.getColumnIndexOrThrow("png");
        final int _cursorIndexOfZipFile = _cursor.getColumnIndexOrThrow("zip_file");
        final int _cursorIndexOfGif = _cursor.getColumnIndexOrThrow("gif");
        final int _cursorIndexOfPdf = _cursor.getColumnIndexOrThrow("pdf");
        final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
        final int _cursorIndexOfPublish = _cursor.getColumnIndexOrThrow("publish");
        final int _cursorIndexOfColorPlan = _cursor.getColumnIndexOrThrow("colorPlan");
        final int _cursorIndexOfCenter = _cursor.getColumnIndexOrThrow("center");
        final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
        final int _cursorIndexOfColoredUrls = _cursor.getColumnIndexOrThrow("coloredUrls");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfAccess = _cursor.getColumnIndexOrThrow("access");
        final int _cursorIndexOfSizeType = _cursor.getColumnIndexOrThrow("sizeType");
        final int _cursorIndexOfThumbnail = _cursor.getColumnIndexOrThrow("thumbnail");
        final int _cursorIndexOfQuotes = _cursor.getColumnIndexOrThrow("quotes");
        final List<ImgEntity> _result = new ArrayList<ImgEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ImgEntity _item;
          _item = new ImgEntity();
          _item.setId(_cursor.getString(_cursorIndexOfId));
          _item.setPng(_cursor.getString(_cursorIndexOfPng));
          _item.setZipFile(_cursor.getString(_cursorIndexOfZipFile));
          _item.setGif(_cursor.getString(_cursorIndexOfGif));
          _item.setPdf(_cursor.getString(_cursorIndexOfPdf));
          _item.setRegion(_cursor.getString(_cursorIndexOfRegion));
          _item.setPublish(_cursor.getLong(_cursorIndexOfPublish));
          // colorPlan and coloredUrls are stored as text and parsed into int arrays by
          // Converters.jsonToIntArray; the other columns are copied as they are.
          _item.setColorPlan(Converters.jsonToIntArray(_cursor.getString(_cursorIndexOfColorPlan)));
          _item.setCenter(_cursor.getString(_cursorIndexOfCenter));
          _item.setDay(_cursor.getInt(_cursorIndexOfDay));
          _item.setColoredUrls(Converters.jsonToIntArray(_cursor.getString(_cursorIndexOfColoredUrls)));
          _item.setType(_cursor.getString(_cursorIndexOfType));
          _item.setAccess(_cursor.getInt(_cursorIndexOfAccess));
          _item.setSizeType(_cursor.getString(_cursorIndexOfSizeType));
          _item.setThumbnail(_cursor.getString(_cursorIndexOfThumbnail));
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

  @Override
  public void replaceKeys(final String[] keys, final String[] ids) {
    // keys and ids are index-aligned; each pair is one record. The deletes share one
    // transaction, so either all of them happen or none.
    final SupportSQLiteStatement _stmt = deleteRecordStatement.acquire();
    db.beginTransaction();
    try {
      // The loop runs keys.length times. ids must be at least that long, or an index error aborts
      // the loop and the transaction rolls back every delete; any extra ids are ignored.
      for (int i = 0; i < keys.length; i++) {
        // Clears the bindings of the previous pair before the next pair is bound, so no value from
        // an earlier iteration stays attached to the statement.
        _stmt.clearBindings();
        if (keys[i] == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, keys[i]);
        }
        if (ids[i] == null) {
          _stmt.bindNull(2);
        } else {
          _stmt.bindString(2, ids[i]);
        }
        // A pair with no matching row deletes nothing and raises no error.
        _stmt.executeUpdateDelete();
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // Released in finally, so a failed delete still gives the shared statement back.
      deleteRecordStatement.release(_stmt);
    }
  }

  @Override
  public void insertAll(final List<ImgRecord> records) {
    db.beginTransaction();
    try {
      // The records are written inside one transaction, so a failure stores none of them, and a
      // success appends them to their lists in the order of this list.
      insertionAdapter.insert(records);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
