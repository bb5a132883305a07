package com.minovex.data.store.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Pictures get quotes; the user's works move into mywork_imgs (filled from the work files by
 * Upgrade16Task on first start); adds the cached picture lists.
 */
public class Migration15To16 extends Migration {

    public Migration15To16() {
        super(15, 16);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        MigrationHelper.addColumn(db, "color_imgs", "quotes", "TEXT");
        db.execSQL("CREATE TABLE IF NOT EXISTS `mywork_imgs` (`id` TEXT NOT NULL, `type` INTEGER NOT NULL, `state` INTEGER NOT NULL, `artifact` TEXT, `lastModified` INTEGER NOT NULL, `sizeType` INTEGER NOT NULL, `lotLv` TEXT, `progress` INTEGER NOT NULL, `quotes` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `img_record` (`seq` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `key` TEXT, `img_id` TEXT)");
    }
}
