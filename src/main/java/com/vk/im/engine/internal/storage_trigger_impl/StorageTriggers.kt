package com.vk.im.engine.internal.storage_trigger_impl

import android.database.sqlite.SQLiteDatabase

/**
 * The SQL triggers of the engine's database, made with its tables
 */
object StorageTriggers {
    fun install(db: SQLiteDatabase) {
        // an id handed out once is never needed again, so the generator keeps no rows
        db.execSQL("CREATE TRIGGER IF NOT EXISTS integer_generator_cleanup AFTER INSERT ON integer_generator " +
                "BEGIN DELETE FROM integer_generator WHERE id < NEW.id; END")
    }
}
