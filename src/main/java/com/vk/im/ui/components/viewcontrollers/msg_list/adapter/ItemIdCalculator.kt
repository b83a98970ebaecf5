/*
 * Builds 64-bit RecyclerView ids for entries, with the entry type in the top byte. For other
 * types, the count of directly preceding entries with the same message localId goes at bit 32 and
 * up. The localId goes in the low 32 bits, or 0 when there is no message.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.annotation.SuppressLint
import com.vk.im.engine.models.Direction
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.EntryList

class ItemIdCalculator {

    @SuppressLint("SwitchIntDef")
    fun computeItemId(entries: EntryList, position: Int): Long {
        val entry = entries.entryAt(position)
        when (entry.type) {
            // Types 1 to 3 are keyed without a message: by a fixed 0, by entry.time divided by
            // 1000, or by the direction flag.
            1 -> return packId(1, 0)

            2 -> return packId(2, (entry.time / 1000L).toInt())

            3 -> return packId(3, if (entry.direction === Direction.AFTER) 0 else 1)
        }

        val d = entries.entryAt(position)

        // Msg
        val msg = d.msg

        // Counts the preceding entries that belong to the same message
        var d_index = 0
        if (msg != null) {
            // Scans backwards until it meets a different or absent message, so one message spread
            // over three entries gives them indexes 0, 1 and 2.
            for (i in position - 1 downTo 0) {
                val compare = msg.localId
                val cmp = entries.entryAt(i).msg
                if (cmp == null || compare != cmp.localId) {
                    break
                }
                d_index++
            }
        }

        // Example: type 7, index 2 and localId 100 give (7 shl 56) or (2 shl 32) or 100.
        return (d.type.toLong() shl 56) or (d_index.toLong() shl 32) or (msg?.localId ?: 0).toLong()
    }

    companion object {

        private fun packId(type: Int, value: Int): Long {
            return (type.toLong() shl 56) or value.toLong()
        }
    }
}
