/*
 * Implements BonusDao on a RoomDatabase against two tables: bonus_imgs, which holds an image id
 * and a sort key, and bonus_linkid, which holds link ids. Writes go through insertion adapters
 * built once in the constructor. Reads build a pooled RoomSQLiteQuery on each call and map cursor
 * rows by column name into entities. Every method opens a transaction, marks it successful only
 * after its work completes and ends it in a finally block, so an exception rolls the transaction
 * back. getBonusImgsPage joins bonus_imgs to COLOR_IMGS to return full image rows in sort order.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.minovex.data.db.entities.BonusImageEntity;
import com.minovex.data.db.entities.BonusLinkEntity;
import com.minovex.data.db.entities.ImgEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BonusDaoImpl implements BonusDao {
  private final RoomDatabase database;

  // Writes bonus_imgs rows; with INSERT OR REPLACE, a row that collides with an existing key is
  // overwritten rather than raising a constraint error.
  private final EntityInsertionAdapter bonusImgInsert;

  // Writes bonus_linkid rows with the same replace-on-conflict rule.
  private final EntityInsertionAdapter linkIdInsert;

  // Deletes every row of bonus_linkid; where 1=1 matches all rows.
  private final SharedSQLiteStatement clearLinkIdsStatement;

  // Deletes every row of bonus_imgs in the same way.
  private final SharedSQLiteStatement clearBonusImgsStatement;

  public BonusDaoImpl(RoomDatabase database) {
    this.database = database;
    this.bonusImgInsert = new EntityInsertionAdapter<BonusImageEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `bonus_imgs`(`img_id`,`sort`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BonusImageEntity value) {
        // A null image id is bound as SQL NULL instead of passing it to bindString, which rejects
        // null.
        if (value.getImgId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getImgId());
        }
        // sort is the key that every read orders by, largest first.
        stmt.bindLong(2, value.getSort());
      }
    };
    this.linkIdInsert = new EntityInsertionAdapter<BonusLinkEntity>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `bonus_linkid`(`link_id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BonusLinkEntity value) {
        if (value.getLinkId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLinkId());
        }
      }
    };
    this.clearLinkIdsStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String query = "delete from bonus_linkid where 1=1";
        return query;
      }
    };
    this.clearBonusImgsStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        String query = "delete from bonus_imgs where 1=1";
        return query;
      }
    };
  }

  @Override
  public void insertBonusImgs(List<BonusImageEntity> ids) {
    // The whole list is inserted in one transaction, so either every row is written or, on an
    // exception, none is.
    database.beginTransaction();
    try {
      bonusImgInsert.insert(ids);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertLinkIds(List<BonusLinkEntity> ids) {
    // Same all-or-nothing batch write as insertBonusImgs, for link ids.
    database.beginTransaction();
    try {
      linkIdInsert.insert(ids);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<ImgEntity> getBonusImgsPage(int start, int pageSize) {
    // SQLite reads limit ?,? as offset, then count: start=20 with pageSize=10 returns the 21st to
    // 30th rows by descending sort. The inner join drops bonus ids that have no matching
    // COLOR_IMGS row before the offset is applied.
    final String _sql = "select COLOR_IMGS.id, png, pdf, region, publish, day, access, type, quotes from COLOR_IMGS inner join bonus_imgs on COLOR_IMGS.id=bonus_imgs.img_id order by bonus_imgs.sort desc limit ?,?";
    // The second argument is the number of ? placeholders; both are bound before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pageSize);
    database.beginTransaction();
    try {
      final Cursor _cursor = database.query(_statement);
      try {
        // Column positions are looked up once by name; getColumnIndexOrThrow throws if the select
        // list lacks one, for example after a column is renamed in the SQL above.
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfPng = _cursor.getColumnIndexOrThrow("png");
        final int _cursorIndexOfPdf = _cursor.getColumnIndexOrThrow("pdf");
        final int _cursorIndexOfRegion = _cursor.getColumnIndexOrThrow("region");
        final int _cursorIndexOfPublish = _cursor.getColumnIndexOrThrow("publish");
        final int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
        final int _cursorIndexOfAccess = _cursor.getColumnIndexOrThrow("access");
        final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
        final int _cursorIndexOfQuotes = _cursor.getColumnIndexOrThrow("quotes");
        // The list is sized to the row count up front so it does not grow while rows are read.
        final List<ImgEntity> _result = new ArrayList<ImgEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ImgEntity _item;
          _item = new ImgEntity();
          final String _tmpId;
          _tmpId = _cursor.getString(_cursorIndexOfId);
          _item.setId(_tmpId);
          final String _tmpPng;
          _tmpPng = _cursor.getString(_cursorIndexOfPng);
          _item.setPng(_tmpPng);
          final String _tmpPdf;
          _tmpPdf = _cursor.getString(_cursorIndexOfPdf);
          _item.setPdf(_tmpPdf);
          final String _tmpRegion;
          _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
          _item.setRegion(_tmpRegion);
          final long _tmpPublish;
          _tmpPublish = _cursor.getLong(_cursorIndexOfPublish);
          _item.setPublish(_tmpPublish);
          final int _tmpDay;
          _tmpDay = _cursor.getInt(_cursorIndexOfDay);
          _item.setDay(_tmpDay);
          final int _tmpAccess;
          _tmpAccess = _cursor.getInt(_cursorIndexOfAccess);
          _item.setAccess(_tmpAccess);
          final String _tmpType;
          _tmpType = _cursor.getString(_cursorIndexOfType);
          _item.setType(_tmpType);
          final String _tmpQuotes;
          _tmpQuotes = _cursor.getString(_cursorIndexOfQuotes);
          _item.setQuotes(_tmpQuotes);
          _result.add(_item);
        }
        // The transaction is marked successful before returning so that the outer finally commits
        // rather than rolls back.
        database.setTransactionSuccessful();
        return _result;
      } finally {
        // Runs before endTransaction: the cursor is closed and the pooled query is returned
        // whichever way the loop exits.
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<String> getLinkIds() {
    // distinct collapses repeated link ids into one entry.
    final String _sql = "select distinct link_id from bonus_linkid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.beginTransaction();
    try {
      final Cursor _cursor = database.query(_statement);
      try {
        final List<String> _result = new ArrayList<String>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final String _item;
          _item = _cursor.getString(0);
          _result.add(_item);
        }
        database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<BonusImageEntity> getTopBonusImg() {
    // limit 0,1 yields at most one row, the one with the highest sort; an empty table gives an
    // empty list rather than null.
    final String _sql = "select * from bonus_imgs order by sort desc limit 0,1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.beginTransaction();
    try {
      final Cursor _cursor = database.query(_statement);
      try {
        final int _cursorIndexOfImgId = _cursor.getColumnIndexOrThrow("img_id");
        final int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
        final List<BonusImageEntity> _result = new ArrayList<BonusImageEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final BonusImageEntity _item;
          _item = new BonusImageEntity();
          final String _tmpImgId;
          _tmpImgId = _cursor.getString(_cursorIndexOfImgId);
          _item.setImgId(_tmpImgId);
          final long _tmpSort;
          _tmpSort = _cursor.getLong(_cursorIndexOfSort);
          _item.setSort(_tmpSort);
          _result.add(_item);
        }
        database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<BonusImageEntity> getAllBonusImgs() {
    // Same mapping as getTopBonusImg without the limit, so it returns every bonus row, highest
    // sort first.
    final String _sql = "select * from bonus_imgs order by sort desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.beginTransaction();
    try {
      final Cursor _cursor = database.query(_statement);
      try {
        final int _cursorIndexOfImgId = _cursor.getColumnIndexOrThrow("img_id");
        final int _cursorIndexOfSort = _cursor.getColumnIndexOrThrow("sort");
        final List<BonusImageEntity> _result = new ArrayList<BonusImageEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final BonusImageEntity _item;
          _item = new BonusImageEntity();
          final String _tmpImgId;
          _tmpImgId = _cursor.getString(_cursorIndexOfImgId);
          _item.setImgId(_tmpImgId);
          final long _tmpSort;
          _tmpSort = _cursor.getLong(_cursorIndexOfSort);
          _item.setSort(_tmpSort);
          _result.add(_item);
        }
        database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }
}
