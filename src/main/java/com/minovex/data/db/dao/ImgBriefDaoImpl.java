/*
 * Reads a short summary of pictures by id, merging the user's work rows from mywork_imgs with
 * picture rows from color_imgs into ImgBrief objects. getBriefsByIds builds the SQL for the number
 * of ids given, binds each id once per half of the query, runs it inside a transaction on the
 * shared RoomDatabase and maps each cursor row to one ImgBrief.
 */
package com.minovex.data.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;

import com.minovex.data.db.Converters;
import com.minovex.data.db.entities.ImgBrief;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access that reads ImgBrief rows from mywork_imgs and color_imgs.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ImgBriefDaoImpl implements ImgBriefDao {
  private final RoomDatabase db;

  public ImgBriefDaoImpl(RoomDatabase db) {
    this.db = db;
  }

  @Override
  public List<ImgBrief> getBriefsByIds(final String[] ids) {
    // Pictures with a work take state, artifact (as tag) and time from mywork_imgs; pictures
    // without one come from color_imgs alone with state 0. The ids are bound twice, once per
    // half of the union. Ids found in neither table are left out.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select w.id as id, c.coloredUrls as coloredUrls, c.access as access, w.state as state, w.artifact as tag, w.lastModified as timestamp from mywork_imgs w left join color_imgs c on c.id = w.id where w.id in (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") union all select c.id as id, c.coloredUrls as coloredUrls, c.access as access, 0 as state, null as tag, 0 as timestamp from color_imgs c where c.id in (");
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and c.id not in (select id from mywork_imgs)");
    final String _sql = _stringBuilder.toString();
    // Two placeholders per id: with 3 ids there are 6 arguments, the first loop binding indexes 1
    // to 3 and the second 4 to 6 through the shared _argIndex, so both loops must walk the ids in
    // the same order.
    final int _argCount = 0 + _inputSize + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null id binds NULL, which an in test never matches, so it adds no row; a duplicate id
      // adds no extra row either, since in is a set test.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    for (String _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The cursor is read inside the transaction; setTransactionSuccessful is reached only after
    // every row is mapped, so an exception skips it and endTransaction rolls back.
    db.beginTransaction();
    try {
      final Cursor _cursor = db.query(_statement);
      try {
        // Looked up by the aliases given in the SQL; renaming an alias there without changing
        // these names makes getColumnIndexOrThrow throw.
        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
        final int _cursorIndexOfColoredUrls = _cursor.getColumnIndexOrThrow("coloredUrls");
        final int _cursorIndexOfAccess = _cursor.getColumnIndexOrThrow("access");
        final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
        final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
        final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
        final List<ImgBrief> _result = new ArrayList<ImgBrief>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final ImgBrief _item;
          _item = new ImgBrief();
          _item.setId(_cursor.getString(_cursorIndexOfId));
          _item.setColoredUrls(Converters.jsonToIntArray(_cursor.getString(_cursorIndexOfColoredUrls)));
          _item.setAccess(_cursor.getInt(_cursorIndexOfAccess));
          _item.setState(_cursor.getInt(_cursorIndexOfState));
          _item.setTag(_cursor.getString(_cursorIndexOfTag));
          _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
          _result.add(_item);
        }
        db.setTransactionSuccessful();
        return _result;
      } finally {
        // Closing the cursor and returning the pooled query to Room happen before endTransaction,
        // on success and on failure alike.
        _cursor.close();
        _statement.release();
      }
    } finally {
      db.endTransaction();
    }
  }
}
