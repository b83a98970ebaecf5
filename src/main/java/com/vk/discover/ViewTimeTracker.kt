/*
 * Measures how long each bound item stays visible in a RecyclerView and reports the totals.
 * updateVisibility opens a span when an attached item becomes visible and moves the span's length
 * into timeCache once the item is no longer visible. flush closes any open spans, passes each
 * total to the listener, signals onFlush, and then empties both maps. Keys are holder.item, so
 * views showing the same item share one total.
 */
package com.vk.discover

import android.support.v7.widget.RecyclerView
import com.vk.common.VisibilityTracker
import com.renrero.next.ui.holder.BaseViewHolder

class ViewTimeTracker(
        view: RecyclerView,
        listener: VisibilityTracker.TimeSpentListener
) : VisibilityTracker(view, listener) {
    /**
     * Accumulated visible milliseconds per item, from closed spans only.
     */
    private val timeCache = HashMap<Any, Long>()
    /**
     * Start time of the currently open visibility span per item.
     */
    private val timeStartTrack = HashMap<Any, Long>()

    override fun updateVisibility() {
        val time = System.currentTimeMillis()
        // Only children attached right now are examined.
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.findContainingViewHolder(recyclerView.getChildAt(i))
            if (holder is BaseViewHolder<*>) {
                val itemView = holder.itemView
                // Items count as visible while either height is still unknown
                val is_visible = recyclerView.height <= 0 || itemView.height <= 0 || (
                        minParentRatio <= Math.max(0, Math.min(recyclerView.height, itemView.bottom) - Math.max(0, itemView.top)) / recyclerView.height.toFloat()
                                || minItemRatio <= Math.max(0, Math.min(recyclerView.height, itemView.bottom) - Math.max(0, itemView.top)) / itemView.height.toFloat())
                // An item counts as visible when at least half of the list or half of the item is
                // on screen. Example: with a list height of 1000 and an item from 900 to 1300, the
                // visible part is 100. That gives 0.1 of the list and 0.25 of the item, so the
                // item is not visible.
                if (is_visible) {
                    // The start is set only once, so repeated passes while the item stays visible
                    // do not restart its span.
                    if (timeStartTrack[holder.item] == null) {
                        timeStartTrack[holder.item] = time
                    }
                } else {
                    timeStartTrack[holder.item]?.also {
                        // Clamping at zero keeps a clock that went backwards from subtracting
                        // time.
                        timeCache[holder.item] = (timeCache[holder.item] ?: 0L) + Math.max(0L, time - it)
                        timeStartTrack.remove(holder.item)
                    }
                }
            }
        }
    }

    override fun flush() {
        val time = System.currentTimeMillis()
        // Closes spans still open, including items no longer attached as children, which
        // updateVisibility never reaches.
        for (entry in timeStartTrack.entries) {
            timeCache[entry.key] = (timeCache[entry.key] ?: 0L) + Math.max(0L, time - entry.value)
        }
        for (entry in timeCache.entries) {
            timeSpentListener.onTimeSpent(entry.key, entry.value)
        }
        timeSpentListener.onFlush()
        timeStartTrack.clear()
        timeCache.clear()
    }

    private companion object {
        private const val minParentRatio = 0.5f
        private const val minItemRatio = 0.5f
    }
}
