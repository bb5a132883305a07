/*
 * Room migration from schema 14 to 15: adds the nullable thumbnail column to color_imgs and
 * creates img_progress keyed by image id.
 */
package com.minovex.data.store.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Pictures get a server thumbnail; adds saved fill progress per picture.
 */
public class Migration14To15 extends Migration {

    public Migration14To15() {
        super(14, 15);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        // Skipped when the column exists, as a duplicate ADD COLUMN fails.
        MigrationHelper.addColumn(db, "color_imgs", "thumbnail", "TEXT");
        db.execSQL("CREATE TABLE IF NOT EXISTS `img_progress` (`img_id` TEXT NOT NULL, `progress_json` TEXT, PRIMARY KEY(`img_id`))");
    }
}
