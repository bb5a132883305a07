/*
 * Holds the shared RoomDatabase for a data access interface that declares no queries, so it runs
 * nothing.
 */
package com.minovex.data.db.dao;

import androidx.room.RoomDatabase;

/**
 * StatDao declares no queries.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StatDaoImpl implements StatDao {
  private final RoomDatabase db;

  public StatDaoImpl(RoomDatabase db) {
    this.db = db;
  }
}
