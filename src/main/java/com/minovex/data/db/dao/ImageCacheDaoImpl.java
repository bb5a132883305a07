/*
 * Tracks preloaded files in img_cache, one row per url, holding the file name, size, etag, picture
 * id, type, creation time and expiry time. insert writes through an insert-or-replace adapter, and
 * deleteByUrl uses a shared reusable delete statement. The four read methods differ only in their
 * SQL; each maps all eight columns into new CacheEntry objects. Each method runs in its own
 * transaction, which is committed only after its work succeeds.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.CacheEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for the img_cache table of preloaded files.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImageCacheDaoImpl implements ImageCacheDao {
  // This is the shared database; the transaction calls made on it frame every statement this class
  // runs.
  private final RoomDatabase db;

  // The adapter is built once in the constructor and used by insert to write its single row.
  private final EntityInsertionAdapter insertionAdapter;

  private final SharedSQLiteStatement deleteByUrlStatement;

  public ImageCacheDaoImpl(RoomDatabase db) {
    this.db = db;
    // Because of OR REPLACE, inserting an entry whose url clashes with a stored row replaces the
    // whole row, so size, etag and both times all take the new values.
    this.insertionAdapter = new EntityInsertionAdapter<CacheEntry>(db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `img_cache`(`url`,`file_name`,`size`,`etag`,`image_id`,`type`,`create_time`,`expire_time`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CacheEntry value) {
        // Parameters 1 to 8 follow the column list. The string columns bind NULL when a value is
        // absent, and size, type and both times bind as longs.
        if (value.getUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUrl());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFileName());
        }
        stmt.bindLong(3, value.getSize());
        if (value.getEtag() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEtag());
        }
        if (value.getImageId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getImageId());
        }
        stmt.bindLong(6, value.getType());
        stmt.bindLong(7, value.getCreateTime());
        stmt.bindLong(8, value.getExpireTime());
      }
    };
    // The statement is compiled on first acquire and reused afterwards; deleteByUrl must release
    // it in finally so that later calls can take it again.
    this.deleteByUrlStatement = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "delete from img_cache where url=?";
        return _query;
      }
    };
  }

  @Override
  public List<CacheEntry> getAll() {
    // The query has no WHERE or ORDER BY, so rows come back in whatever order SQLite scans them.
    final String _sql = "select * from img_cache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
        final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
        final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
        final int _cursorIndexOfEtag = _cursor.getColumnIndexOrThrow("etag");
        final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("image_id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
        final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expire_time");
        // The list is sized from the row count so it does not grow while it fills; an empty table
        // gives an empty list.
        final List<CacheEntry> _result = new ArrayList<CacheEntry>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final CacheEntry _item;
          _item = new CacheEntry();
          _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
          _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
          _item.setSize(_cursor.getLong(_cursorIndexOfSize));
          _item.setEtag(_cursor.getString(_cursorIndexOfEtag));
          _item.setImageId(_cursor.getString(_cursorIndexOfImageId));
          _item.setType(_cursor.getInt(_cursorIndexOfType));
          _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
          _item.setExpireTime(_cursor.getLong(_cursorIndexOfExpireTime));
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
  public List<CacheEntry> getAllOrdered() {
    // Rows are sorted by earliest expiry first, with creation time breaking ties. For A (expire
    // 100, create 5), B (expire 100, create 3) and C (expire 50, create 9), the order is C, B, A.
    final String _sql = "select * from img_cache order by expire_time asc, create_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
        final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
        final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
        final int _cursorIndexOfEtag = _cursor.getColumnIndexOrThrow("etag");
        final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("image_id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
        final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expire_time");
        final List<CacheEntry> _result = new ArrayList<CacheEntry>(_cursor.getCount());
        // Each row becomes a fresh CacheEntry. size and both times are read as longs and type as
        // an int, matching how bind wrote them.
        while(_cursor.moveToNext()) {
          final CacheEntry _item;
          _item = new CacheEntry();
          _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
          _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
          _item.setSize(_cursor.getLong(_cursorIndexOfSize));
          _item.setEtag(_cursor.getString(_cursorIndexOfEtag));
          _item.setImageId(_cursor.getString(_cursorIndexOfImageId));
          _item.setType(_cursor.getInt(_cursorIndexOfType));
          _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
          _item.setExpireTime(_cursor.getLong(_cursorIndexOfExpireTime));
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
  public List<CacheEntry> getByUrl(final String url) {
    // A url that is not stored gives an empty list. A null url binds NULL, which url=? never
    // matches, so it also gives an empty list.
    final String _sql = "select * from img_cache where url=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    _argIndex ++;
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
        final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
        final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
        final int _cursorIndexOfEtag = _cursor.getColumnIndexOrThrow("etag");
        final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("image_id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
        final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expire_time");
        final List<CacheEntry> _result = new ArrayList<CacheEntry>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final CacheEntry _item;
          _item = new CacheEntry();
          _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
          _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
          _item.setSize(_cursor.getLong(_cursorIndexOfSize));
          _item.setEtag(_cursor.getString(_cursorIndexOfEtag));
          _item.setImageId(_cursor.getString(_cursorIndexOfImageId));
          _item.setType(_cursor.getInt(_cursorIndexOfType));
          _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
          _item.setExpireTime(_cursor.getLong(_cursorIndexOfExpireTime));
          _result.add(_item);
        }
        // Committing a read-only transaction changes no data; it ends the transaction as
        // successful before the list is returned.
        db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // The cursor is closed and the query is returned to Room's pool in finally, before the
        // outer finally ends the transaction, whether or not the mapping succeeded.
        _statement.release();
      }
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<CacheEntry> getExpired(final long now) {
    // The bound is inclusive: with now = 1000, an entry expiring at 1000 is returned along with
    // one expiring at 900, and the earliest expiry comes first.
    final String _sql = "select * from img_cache where expire_time <= ? order by expire_time asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // now is compared as a plain long with expire_time, so both must use the same clock and unit,
    // which is milliseconds per the interface.
    _statement.bindLong(_argIndex, now);
    _argIndex ++;
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
        final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
        final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
        final int _cursorIndexOfEtag = _cursor.getColumnIndexOrThrow("etag");
        final int _cursorIndexOfImageId = _cursor.getColumnIndexOrThrow("image_id");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
        final int _cursorIndexOfExpireTime = _cursor.getColumnIndexOrThrow("expire_time");
        final List<CacheEntry> _result = new ArrayList<CacheEntry>(_cursor.getCount());
        // Rows are mapped in cursor order, so the list keeps the expire_time order of the query.
        while(_cursor.moveToNext()) {
          final CacheEntry _item;
          _item = new CacheEntry();
          _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
          _item.setFileName(_cursor.getString(_cursorIndexOfFileName));
          _item.setSize(_cursor.getLong(_cursorIndexOfSize));
          _item.setEtag(_cursor.getString(_cursorIndexOfEtag));
          _item.setImageId(_cursor.getString(_cursorIndexOfImageId));
          _item.setType(_cursor.getInt(_cursorIndexOfType));
          _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
          _item.setExpireTime(_cursor.getLong(_cursorIndexOfExpireTime));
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
  public int deleteByUrl(final String url) {
    // The statement is acquired before the transaction begins and released after it ends, both
    // within this method, so it is never held between calls.
    final SupportSQLiteStatement _stmt = deleteByUrlStatement.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      if (url == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, url);
      }
      _argIndex ++;
      // Returns the number of rows removed, which is 0 for a url with no row.
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      // Released even when the delete throws, so the shared statement is not left marked as in
      // use.
      deleteByUrlStatement.release(_stmt);
    }
  }

  @Override
  public void insert(final CacheEntry entry) {
    db.beginTransaction();
    try {
      // Writes one row within this transaction; a failure leaves the table unchanged.
      insertionAdapter.insert(entry);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
