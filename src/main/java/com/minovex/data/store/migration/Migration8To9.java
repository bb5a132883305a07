/*
 * Room migration from schema 8 to 9 that adds a nullable text column sizeType to color_imgs.
 */
package com.minovex.data.store.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Pictures get a size type ("normal" or "wallpaper").
 */
public class Migration8To9 extends Migration {

    public Migration8To9() {
        super(8, 9);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        // A no-op when the column already exists.
        MigrationHelper.addColumn(db, "color_imgs", "sizeType", "TEXT");
    }
}
