/*
 * Keeps queue access records (a key and a timestamp per queue id) in the queue_access table, and a
 * base URL in the key-value delegate. getAccesses returns the records as a map keyed by queue id.
 * Each write method runs inside one transaction and reuses a single compiled statement for all
 * items. Every write stamps update_time, and clearOutdated later removes rows by comparing against
 * that stamp.
 */
package com.vk.im.engine.internal.storage.delegates.queue

import android.support.v4.util.ArrayMap
import com.vk.core.sqlite.getLong
import com.vk.core.sqlite.getString
import com.vk.core.sqlite.transaction
import com.vk.im.engine.internal.storage.EngineStorage
import com.vk.im.engine.models.queue.QueueItem

@Suppress("RemoveExplicitTypeArguments")
class QueueStorageDelegate(private val env: EngineStorage) {

    /**
     * The base URL lives in the shared key-value store under a fixed key, and setBaseUrl passes a
     * null value straight through to it.
     */
    fun getBaseUrl(): String? {
        return env.delegates.keyValue.getString("queue_base_url")
    }

    fun setBaseUrl(baseUrl: String?) {
        env.delegates.keyValue.putString("queue_base_url", baseUrl)
    }

    /**
     * Binds each id as a parameter rather than pasting it into the SQL. An empty collection
     * returns an empty map without touching the database. Ids with no row are simply absent from
     * the result. If two rows share a queue_id, the later one overwrites the earlier one in the
     * map.
     */
    fun getAccesses(queueIds: Collection<String>): Map<String, QueueItem> {
        if (queueIds.isEmpty()) {
            return ArrayMap<String, QueueItem>(0)
        }
        // One "?" placeholder per id, separated by commas
        val size = queueIds.size
        val questionMarks = if (size <= 0) {
            ""
        } else {
            val sb = StringBuilder(size * 2)
            repeat(size) {
                sb.append("?,")
            }
            // Drops the trailing comma, so three ids give "?,?,?," and then "?,?,?".
            sb.setLength(sb.length - 1)
            sb.toString()
        }
        val args = queueIds.toTypedArray()

        val sql = """
            SELECT *
            FROM queue_access
            WHERE queue_id IN($questionMarks)
            """
        val cursor = env.database.rawQuery(sql, args)
        // The map is presized to the row count, so filling it needs no resizing.
        val accesses = ArrayMap<String, QueueItem>(cursor.count)
        try {
            if (cursor.moveToFirst()) {
                while (true) {
                    if (cursor.isAfterLast) {
                        break
                    }
                    val id = cursor.getString("queue_id")
                    val key = cursor.getString("key")
                    val ts = cursor.getLong("ts")
                    accesses[id] = QueueItem(key, ts)
                    cursor.moveToNext()
                }
            }
        } finally {
            cursor.close()
        }
        return accesses
    }

    /**
     * Matches on key rather than queue id, so every row carrying a given key is removed. The
     * statement is closed by use once the loop ends.
     */
    fun deleteAccesses(accesses: Collection<QueueItem>) {
        val stmt = env.database.compileStatement("DELETE FROM queue_access WHERE key = ?")
        env.database.transaction {
            stmt.use { s ->
                accesses.forEach { a ->
                    s.bindString(1, a.key)
                    s.executeUpdateDelete()
                }
            }
        }
    }

    /**
     * REPLACE inserts each map entry and replaces any existing row it conflicts with under the
     * table's constraints. All rows in the call get the same updateTime.
     */
    fun replaceAccesses(accesses: Map<String, QueueItem>, updateTime: Long) {
        val stmt = env.database.compileStatement("REPLACE INTO queue_access (queue_id, key, ts, update_time) VALUES (?,?,?,?)")
        env.database.transaction {
            stmt.use { s ->
                for ((k, v) in accesses) {
                    s.bindString(1, k)
                    s.bindString(2, v.key)
                    s.bindLong(3, v.ts)
                    s.bindLong(4, updateTime)
                    s.executeInsert()
                }
            }
        }
    }

    /**
     * Changes only ts and update_time, on rows whose key matches. queue_id is left unchanged, and
     * a key with no row changes nothing.
     */
    fun updateAccesses(accesses: Collection<QueueItem>, updateTime: Long) {
        val stmt = env.database.compileStatement("UPDATE queue_access SET ts = ?, update_time = ? WHERE key = ?")
        env.database.transaction {
            stmt.use { s ->
                for (a in accesses) {
                    s.bindLong(1, a.ts)
                    s.bindLong(2, updateTime)
                    s.bindString(3, a.key)
                    s.executeUpdateDelete()
                }
            }
        }
    }

    /**
     * Deletes rows whose update_time is strictly less than the argument, so rows stamped exactly
     * at it survive. The argument has to be in the same units as the updateTime values passed to
     * the write methods.
     */
    fun clearOutdated(timeStampSec: Long) {
        env.database.execSQL("DELETE FROM queue_access WHERE update_time < $timeStampSec")
    }

    companion object

}
