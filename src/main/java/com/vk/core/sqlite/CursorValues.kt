package com.vk.core.sqlite

import android.database.Cursor

/**
 * Reads the first column of a query's first row, or a named column of the cursor's current row
 */
object CursorValues {

    @JvmStatic
    fun readNullableInt(cursor: Cursor): Int? = if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getInt(0) else null

    @JvmStatic
    fun readInt(cursor: Cursor, defaultValue: Int): Int = readNullableInt(cursor) ?: defaultValue

    @JvmStatic
    fun readNullableLong(cursor: Cursor): Long? = if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null

    @JvmStatic
    fun readNullableBoolean(cursor: Cursor): Boolean? = readNullableInt(cursor)?.let { it != 0 }

    @JvmStatic
    fun readNullableString(cursor: Cursor): String? = if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null

    @JvmStatic
    fun getInt(cursor: Cursor, column: String): Int = cursor.getInt(cursor.getColumnIndexOrThrow(column))
}
