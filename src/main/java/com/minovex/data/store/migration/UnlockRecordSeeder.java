package com.minovex.data.store.migration;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Part of the 6 to 7 migration, which introduced unlock records: pictures the user already owned
 * before that version get a record, so they stay open without a new unlock. Claimed bonus
 * pictures (bonus_record) and pictures the user has started colouring (color_imgs rows with
 * coloredUrls) count as owned.
 */
public final class UnlockRecordSeeder {

    private UnlockRecordSeeder() {
    }

    /**
     * Expects unlock_record to exist. Existing records are kept (INSERT OR IGNORE).
     */
    public static void insertUnlockRecords(SupportSQLiteDatabase db) {
        long now = System.currentTimeMillis();
        // bonus_record.claim_time is in seconds; unlock_record.update_time is in ms.
        db.execSQL("INSERT OR IGNORE INTO `unlock_record` (`img_id`, `update_time`) "
                + "SELECT `imgId`, `claim_time` * 1000 FROM `bonus_record` WHERE `imgId` IS NOT NULL");
        db.execSQL("INSERT OR IGNORE INTO `unlock_record` (`img_id`, `update_time`) "
                + "SELECT `id`, ? FROM `color_imgs` WHERE `coloredUrls` IS NOT NULL", new Object[]{now});
    }
}
