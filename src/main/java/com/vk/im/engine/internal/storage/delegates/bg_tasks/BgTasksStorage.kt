package com.vk.im.engine.internal.storage.delegates.bg_tasks

import android.content.ContentValues
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.models.BgTaskInfo

/**
 * The background tasks not done yet, kept so that they run again in the next session
 */
class BgTasksStorage(private val sm: StorageManager) {

    fun add(info: BgTaskInfo) {
        val v = ContentValues()
        v.put("seq", info.sequenceNumber)
        v.put("created_at", info.createdAt)
        v.put("type", info.taskType)
        v.put("data", info.data)
        sm.database.insertOrThrow("bg_tasks", null, v)
    }

    fun remove(sequenceNumber: Int) {
        sm.database.delete("bg_tasks", "seq = ?", arrayOf(sequenceNumber.toString()))
    }

    /**
     * In the order they were made
     */
    fun getAll(): List<BgTaskInfo> {
        val result = ArrayList<BgTaskInfo>()
        sm.database.rawQuery("SELECT seq, created_at, type, data FROM bg_tasks ORDER BY seq", null).use { c ->
            while (c.moveToNext()) result.add(BgTaskInfo(c.getInt(0), c.getLong(1), c.getString(2), c.getString(3)))
        }
        return result
    }
}
