/*
 * Keeps typed values in the key_value table of the engine database, with an in-memory map in front
 * of it guarded by a fair lock. Reads go through queryValue, which answers from the map or runs
 * one SELECT and hands the cursor to a type-specific reader. Writes run REPLACE first and then
 * overwrite the map entry. Numbers and booleans go into the table as text.
 */
package com.vk.im.engine.internal.storage.delegates.key_value

import android.database.Cursor
import android.support.v4.util.ArrayMap
import com.vk.core.sqlite.CursorValues
import com.vk.im.engine.internal.storage.EngineStorage
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class KeyValueDelegate(private val storage: EngineStorage) {
    /**
     * Fair mode grants the lock to waiting threads in arrival order.
     */
    private val lock = ReentrantLock(true)
    // Values read or written per key, including null results of lookups
    private val cache = ArrayMap<String, Any?>()

    /**
     * Lookups run outside the lock, so two threads may both query a missing key; only a key not yet
     * cached takes the result. Null is cached too, so an absent key is read from the database only once.
     */
    private fun <T : Any> queryValue(key: String, block: (Cursor) -> T?): T? {
        lock.withLock {
            if (cache.containsKey(key)) {
                @Suppress("UNCHECKED_CAST")
                return cache[key] as T?
            }
        }
        val cursor = storage.database.rawQuery("SELECT value FROM key_value WHERE key = ?", arrayOf(key))
        val value = block(cursor)
        cursor.close()
        lock.withLock {
            // If a put ran while this query was outside the lock, the put's value stays and the
            // older database read is dropped.
            if (!cache.containsKey(key)) {
                cache[key] = value
            }
        }
        return value
    }

    private fun storeNumber(key: String, number: Number) {
        storage.database.execSQL(
            "REPLACE INTO key_value(key,value) VALUES(?,?)",
            arrayOf(key, number.toString())
        )
        // The map changes only after execSQL returns, so a write that throws leaves the cached
        // value as it was.
        lock.withLock {
            cache[key] = number
        }
    }

    fun getInt(key: String): Int? = queryValue(key) { CursorValues.readNullableInt(it) }

    /**
     * A missing or null key yields defaultValue; getInt("k", 5) on a missing key returns 5, so
     * this never returns null.
     */
    fun getInt(key: String, defaultValue: Int): Int? {
        return getInt(key) ?: defaultValue
    }

    fun putInt(key: String, value: Int) = storeNumber(key, value)

    fun getBoolean(key: String): Boolean? = queryValue(key) { CursorValues.readNullableBoolean(it) }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean? {
        return getBoolean(key) ?: defaultValue
    }

    fun putBoolean(key: String, value: Boolean) {
        val valueString = if (value) "1" else "0"
        storage.database.execSQL(
            "REPLACE INTO key_value(key,value) VALUES(?,?)",
            arrayOf(key, valueString)
        )
        lock.withLock {
            cache[key] = value
        }
    }

    fun getLong(key: String): Long? = queryValue(key) { CursorValues.readNullableLong(it) }

    fun putLong(key: String, value: Long) = storeNumber(key, value)

    fun getString(key: String): String? = queryValue(key) { CursorValues.readNullableString(it) }

    /**
     * A null value writes SQL NULL and caches null, so later getString calls return null without a
     * query.
     */
    fun putString(key: String, value: String?) {
        storage.database.execSQL(
            "REPLACE INTO key_value(key,value) VALUES(?,?)",
            arrayOf(key, value)
        )
        lock.withLock {
            cache[key] = value
        }
    }
}
