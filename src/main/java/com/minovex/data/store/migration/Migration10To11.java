/*
 * Room migration from schema 10 to 11 that creates the category table, keyed by id.
 */
package com.minovex.data.store.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Adds the cached library categories.
 */
public class Migration10To11 extends Migration {

    public Migration10To11() {
        super(10, 11);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        // IF NOT EXISTS leaves an existing table untouched, so a rerun does not fail.
        db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` TEXT NOT NULL, `name` TEXT, `stat_name` TEXT, `tag` TEXT, `hidden` INTEGER NOT NULL, PRIMARY KEY(`id`))");
    }
}
