package com.minovex.data.store.migration;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Shared steps of the numbered migrations. Adding a column checks first, so a migration run on a
 * database that already has the column (for example one created by an older build that skipped a
 * version) does not fail.
 */
final class MigrationHelper {

    private MigrationHelper() {
    }

    static boolean hasColumn(SupportSQLiteDatabase db, String table, String column) {
        // PRAGMA takes no bound table name; table is always one of the fixed names below.
        Cursor cursor = db.query("PRAGMA table_info(`" + table + "`)");
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * definition is the column's type and constraints, e.g. "INTEGER NOT NULL DEFAULT 0".
     */
    static void addColumn(SupportSQLiteDatabase db, String table, String column, String definition) {
        if (!hasColumn(db, table, column)) {
            db.execSQL("ALTER TABLE `" + table + "` ADD COLUMN `" + column + "` " + definition);
        }
    }
}
