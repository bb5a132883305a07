package com.minovex.data.store.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Open actions keep an extra value (category or pack id); adds claimed achievement shares.
 */
public class Migration13To14 extends Migration {

    public Migration13To14() {
        super(13, 14);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase db) {
        MigrationHelper.addColumn(db, "img_classify", "data", "TEXT");
        db.execSQL("CREATE TABLE IF NOT EXISTS `achieve_record` (`achieve_id` TEXT NOT NULL, PRIMARY KEY(`achieve_id`))");
    }
}
