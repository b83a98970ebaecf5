package com.vk.core.sqlite

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

fun Cursor.getInt(column: String): Int = getInt(getColumnIndexOrThrow(column))

fun Cursor.getLong(column: String): Long = getLong(getColumnIndexOrThrow(column))

fun Cursor.getString(column: String): String = getString(getColumnIndexOrThrow(column)) ?: ""

fun Cursor.getBoolean(column: String): Boolean = getInt(column) != 0

/**
 * The column's bytes, or null where it holds none
 */
fun Cursor.getBlob(column: String): ByteArray? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getBlob(it) }

fun SQLiteStatement.bindBoolean(index: Int, value: Boolean) = bindLong(index, if (value) 1L else 0L)

fun SQLiteDatabase.query(sql: String): Cursor = rawQuery(sql, null)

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
