package com.vk.common

import android.support.v7.widget.RecyclerView
import com.vk.dto.newsfeed.entries.NewsEntry

/**
 * Counts how long the items of a list stay on screen and hands the totals to its listener.
 */
abstract class VisibilityTracker(val recyclerView: RecyclerView, val timeSpentListener: TimeSpentListener) {

    /** After the list scrolled or was laid out: notes which items are on screen now. */
    fun check() {
        updateVisibility()
    }

    /** When the list leaves the screen: reports the times counted so far. */
    fun pause() {
        flush()
    }

    abstract fun updateVisibility()

    abstract fun flush()

    /** Closes an entry's visible span at the given time; trackers that count feed entries do. */
    open fun accumulateTime(entry: NewsEntry, currentTime: Long) {
    }

    interface TimeSpentListener {
        /** How many milliseconds the item was on screen since the last report. */
        fun onTimeSpent(item: Any, time: Long)

        /** All times of one report were given. */
        fun onFlush()
    }
}
