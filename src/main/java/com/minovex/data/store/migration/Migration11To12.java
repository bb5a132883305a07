/*
 * Room migration from schema 11 to 12 that creates the img_cache table, one row per url.
 */
package com.minovex.data.store.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Adds the index of preloaded files.
 */
public class Migration11To12 extends Migration {

    public Migration11To12() {
        super(11, 12);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        // size, type and both times are NOT NULL without defaults, so every insert must supply
        // them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `img_cache` (`url` TEXT NOT NULL, `file_name` TEXT, `size` INTEGER NOT NULL, `etag` TEXT, `image_id` TEXT, `type` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `expire_time` INTEGER NOT NULL, PRIMARY KEY(`url`))");
    }
}
