/*
 * Room migration from schema 12 to 13 creating pic_status, keyed by picture id, and
 * analyze_record, keyed by its own generated id.
 */
package com.minovex.data.store.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Adds the analytics tables: per-picture reported status and where pictures were opened from.
 */
public class Migration12To13 extends Migration {

    public Migration12To13() {
        super(12, 13);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `pic_status` (`pic_id` TEXT NOT NULL, `flags` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`pic_id`))");
        // AUTOINCREMENT keeps ids of deleted rows from being reused for new rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `analyze_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pic_id` TEXT, `claim_id` TEXT, `type` INTEGER NOT NULL)");
    }
}
