/*
 * Adds vertical spacing below each message-list row, sized by the kind of row and the kind of row
 * at the next adapter position. getItemOffsets asks the MsgListAdapter for both entries and sorts
 * the first into a TypeTop and the second into a TypeBottom. It then reads the bottom inset from
 * offsetTable, using the two enum ids as indexes. Entries of one message get no gap. Messages from
 * one sender less than two minutes apart use the tighter group rows of the table.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import android.graphics.Rect
import android.support.annotation.UiThread
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.core.util.Screen
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.MsgEntry
import java.util.concurrent.TimeUnit

@UiThread
class ItemDecorationImpl(private val adapter: MsgListAdapter) : RecyclerView.ItemDecoration() {

    private companion object {
        enum class TypeTop(val id: Int) {
            ETC(0),
            MSG_BUBBLE(1),
            MSG_FLAT(2),
            UNREAD(3),
            DATE(4),
            SERVICE(5)
        }

        enum class TypeBottom(val id: Int) {
            ETC(0),
            MSG_BUBBLE_ANY(1),
            MSG_BUBBLE_GROUP(2),
            MSG_FLAT_ANY(3),
            MSG_FLAT_GROUP(4),
            UNREAD(5),
            DATE(6),
            SERVICE(7)
        }

        private val MAX_GROUP_GAP_MS = TimeUnit.MINUTES.toMillis(2)

        private fun dp(value: Int): Int {
            return Screen.dp(value)
        }

        /**
         * Rows are indexed by TypeBottom.id and columns by TypeTop.id, so each enum's ids must
         * match its position here. The pixel values are computed once, when the companion is first
         * used.
         */
        private val offsetTable = arrayOf(
                //0, 1, 2, 3, 4, 5 <- TypeTop.id
                intArrayOf(dp(0), dp(0), dp(0), dp(0), dp(0), dp(0)), //0 TypeBottom.ETC
                intArrayOf(dp(0), dp(5), dp(8), dp(8), dp(0), dp(8)), //1 TypeBottom.MSG_BUBBLE_ANY
                intArrayOf(dp(0), dp(1), dp(4), dp(8), dp(0), dp(8)), //2 TypeBottom.MSG_BUBBLE_GROUP
                intArrayOf(dp(0), dp(5), dp(8), dp(8), dp(0), dp(8)), //3 TypeBottom.MSG_FLAT_ANY
                intArrayOf(dp(0), dp(1), dp(4), dp(8), dp(0), dp(8)), //4 TypeBottom.MSG_FLAT_GROUP
                intArrayOf(dp(0), dp(5), dp(5), dp(0), dp(0), dp(0)), //5 TypeBottom.UNREAD
                intArrayOf(dp(0), dp(5), dp(5), dp(0), dp(0), dp(0)), //6 TypeBottom.DATE
                intArrayOf(dp(0), dp(5), dp(5), dp(0), dp(0), dp(0)) //7 TypeBottom.SERVICE
        )
    }

    /**
     * Returns false only when the entry has a message, has no forwarded message and has one of the
     * listed type codes. getItemOffsets maps a true result to the bubble types and a false result
     * to the flat types.
     */
    private fun isFlatEntry(entry: MsgEntry): Boolean {
        val msg = entry.msg
        val fwdMsg = entry.fwdMsg
        val isFlat =
                (msg != null && fwdMsg == null
                        && (entry.type == 52 || entry.type == 53 || entry.type == 56 || entry.type == 57 || entry.type == 65 || entry.type == 72))
        return !isFlat
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        if (pos == RecyclerView.NO_POSITION) {
            return
        }

        // The last row has no following entry to compare with, so it keeps a zero offset; this
        // check also keeps pos + 1 in range.
        if (adapter.isLastPosition(pos)) {
            return
        }

        val entry = adapter.getEntry(pos)!!
        val prevEntry = adapter.getEntry(pos + 1)!!
        // Consecutive entries that share a message localId are drawn flush against each other.
        if (entry.isMsg && prevEntry.isMsg && entry.msg!!.localId == prevEntry.msg!!.localId) {
            return
        }

        val typeTop = when {
            entry.isMsg -> if (isFlatEntry(entry)) TypeTop.MSG_BUBBLE else TypeTop.MSG_FLAT
            entry.isUnread -> TypeTop.UNREAD
            entry.isDate -> TypeTop.DATE
            entry.isService -> TypeTop.SERVICE
            else -> TypeTop.ETC
        }

        val typeBottom: TypeBottom
        if (prevEntry.isMsg) {
            val flat = isFlatEntry(prevEntry)
            val msg = entry.msg
            val prevMsg = prevEntry.msg
            // Example: the same sender with times 90,000 ms apart is under the 120,000 ms limit,
            // so the pair is grouped. A bubble above a grouped bubble then gets offsetTable[2][1],
            // dp(1), instead of dp(5).
            val needGroup = msg != null && prevMsg != null &&
                    msg.from == prevMsg.from && Math.abs(msg.time - prevMsg.time) < MAX_GROUP_GAP_MS
            typeBottom = if (flat) {
                if (needGroup) TypeBottom.MSG_BUBBLE_GROUP else TypeBottom.MSG_BUBBLE_ANY
            } else {
                if (needGroup) TypeBottom.MSG_FLAT_GROUP else TypeBottom.MSG_FLAT_ANY
            }
        } else {
            typeBottom = when {
                prevEntry.isUnread -> TypeBottom.UNREAD
                prevEntry.isDate -> TypeBottom.DATE
                prevEntry.isService -> TypeBottom.SERVICE
                else -> TypeBottom.ETC
            }
        }

        // Only the bottom inset is written here; the other sides of outRect are left untouched.
        outRect.bottom = offsetTable[typeBottom.id][typeTop.id]
    }
}
