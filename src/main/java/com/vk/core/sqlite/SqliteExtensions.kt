package com.vk.core.sqlite

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

fun Cursor.getInt(column: String): Int = getInt(getColumnIndexOrThrow(column))

fun Cursor.getLong(column: String): Long = getLong(getColumnIndexOrThrow(column))

fun Cursor.getString(column: String): String = getString(getColumnIndexOrThrow(column)) ?: ""

/**
 * Runs the block in one transaction of the database: all its writes are kept, or none
 */
fun <T> SQLiteDatabase.transaction(block: (SQLiteDatabase) -> T): T {
    beginTransaction()
    try {
        val result = block(this)
        setTransactionSuccessful()
        return result
    } finally {
        endTransaction()
    }
}
