/*
 * Measures how long each news entry stays visible enough in a RecyclerView and reports the totals
 * to the listener. Each updateVisibility pass records the on-screen entries in order and decides
 * for each one whether enough of it shows. It starts a timer for an entry that has become visible
 * and adds the elapsed time to that entry's total when it drops below the threshold. flush adds
 * the intervals still running, reports every total and resets all state.
 */
package com.vk.newsfeed

import android.support.v7.widget.RecyclerView
import com.vk.common.VisibilityTracker
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.PhotoTags
import com.vk.dto.newsfeed.entries.Photos
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.newsfeed.holders.NewsEntryHolder
import com.renrero.next.data.Analytics

class VisibleTimeTracker(recyclerView: RecyclerView, timeSpentListener: VisibilityTracker.TimeSpentListener) :
        VisibilityTracker(recyclerView, timeSpentListener) {
    private val timeCache = HashMap<NewsEntry, Long>()
    /**
     * Start time of the running interval; an entry is being timed only while it has a key here.
     */
    private val timeStartTrack = HashMap<NewsEntry, Long>()
    private val visibilityMap = HashMap<NewsEntry, Boolean>()
    // Alternating flag per entry, assigned in the order entries are first seen
    private val parityMap = HashMap<NewsEntry, Boolean>()
    /**
     * Entries of on-screen holders in child order; as a set, an entry drawn by several views
     * appears once, at its first position.
     */
    private val orderedEntries = LinkedHashSet<NewsEntry>()
    private var firstPost = FirstPost()

    data class FirstPost(var entry: NewsEntry? = null, var top: Int = 0, var bottom: Int = 0) {
        fun clear() {
            entry = null
            top = 0
            bottom = 0
        }
    }

    /**
     * The span is visible if its on-screen part covers at least 35% of the list height, or, with
     * isFirst, at least 35% of its own height. For example, list height 1000, top -200 and bottom
     * 300 give 300 visible pixels: 0.3 of the list but 0.6 of the 500-high span, so only isFirst
     * passes. Zero heights count as visible.
     */
    private fun isVisibleEnough(top: Int, bottom: Int, isFirst: Boolean): Boolean {
        val viewHeight = bottom - top
        val yVisible = Math.max(0, Math.min(recyclerView.height, bottom) - Math.max(0, top))
        return if (recyclerView.height > 0 && viewHeight > 0) {
            yVisible.toFloat() / recyclerView.height >= minVisibleRatio ||
                    (isFirst && yVisible.toFloat() / viewHeight >= minFirstVisibleRatio)
        } else {
            true
        }
    }

    /**
     * Adds now minus start, never negative, to the total and drops the start; does nothing for an
     * entry that is not being timed.
     */
    override fun accumulateTime(entry: NewsEntry, currentTime: Long) {
        val startTime = timeStartTrack[entry]
        if (startTime != null) {
            val lastCache = timeCache[entry]
            timeCache[entry] = (lastCache ?: 0L) + Math.max(0L, currentTime - startTime)
            timeStartTrack.remove(entry)
        }
    }

    override fun updateVisibility() {
        val currentTime = System.currentTimeMillis()

        val childCount = recyclerView.childCount
        orderedEntries.clear()
        // Runs before visibilityMap is cleared, so overlays show the previous pass's result; it
        // also refills orderedEntries for the idx lookup below.
        trackViewedEntries()
        visibilityMap.clear()
        firstPost.clear()

        var lastVisibileEntry: NewsEntry? = null
        var firstViewTop = 0
        var lastViewBottom = 0
        for (i in 0..childCount - 1) {
            val view = recyclerView.getChildAt(i)
            val holder = recyclerView.findContainingViewHolder(view)
            if (holder is NewsEntryHolder<*>) {
                val entry = holder.rootEntry
                // Consecutive views can share one root entry, so top comes from its first view and
                // bottom from its latest, and the span covers all of them.
                if (entry != lastVisibileEntry) {
                    firstViewTop = view.top
                }
                lastViewBottom = view.bottom
                lastVisibileEntry = entry
                val idx = orderedEntries.indexOf(entry)
                // Passed as isFirst, so only entries between the first and last on screen may pass
                // by the share of their own height.
                val isMiddleItem = idx > 0 && idx < orderedEntries.size - 1
                // Only Post, PromoPost, PhotoTags, Photos and ShitAttachment entries can count as
                // visible; later views of the same entry overwrite this with the wider span.
                val isVisible = !(entry !is Post && entry !is PromoPost && entry !is PhotoTags &&
                        entry !is Photos && entry !is ShitAttachment) && isVisibleEnough(firstViewTop, lastViewBottom, isMiddleItem)
                visibilityMap[entry] = isVisible
                // Takes the first entry whose child index equals its layout position, as when the
                // list starts at position 0; later views of that entry extend its bottom.
                if (firstPost.entry == null && holder.layoutPosition - i == 0) {
                    firstPost.entry = entry
                    firstPost.top = firstViewTop
                    firstPost.bottom = lastViewBottom
                } else if (firstPost.entry == entry) {
                    firstPost.bottom = lastViewBottom
                }
            }
        }
        // With more than one entry on screen, this recomputes the first post over its full span
        // with the own-height rule and replaces the loop's value, whatever the entry type.
        firstPost.entry?.let {
            if (orderedEntries.size > 1) {
                visibilityMap.put(it, isVisibleEnough(firstPost.top, firstPost.bottom, true))
            }
        }

        for ((key, value) in visibilityMap) {
            if (value) {
                if (timeStartTrack[key] == null) {
                    timeStartTrack[key] = currentTime
                }
            } else {
                accumulateTime(key, currentTime)
            }
        }

    }

    /**
     * Closes the running intervals up to now, calls onTimeSpent for each total and then onFlush
     * once, and clears every map so parity and timing start over.
     */
    override fun flush() {
        val currentTime = System.currentTimeMillis()
        for ((key, value) in timeStartTrack) {
            timeCache[key] = (timeCache[key] ?: 0L) + Math.max(0L, currentTime - value)
        }

        for ((key, value) in timeCache) {
            timeSpentListener.onTimeSpent(key, value)
        }

        timeSpentListener.onFlush()

        timeStartTrack.clear()
        timeCache.clear()
        visibilityMap.clear()
        orderedEntries.clear()
        parityMap.clear()
        firstPost.clear()
    }

    fun trackViewedEntries() {
        val childCount = recyclerView.childCount
        for (i in 0..childCount - 1) {
            val itemView = recyclerView.getChildAt(i)
            val holder = recyclerView.findContainingViewHolder(itemView)
            if (holder is NewsEntryHolder<*>) {
                val entry = holder.rootEntry
                orderedEntries.add(entry)

                val viewPostTime = Analytics.instance().viewPostTime
                if (viewPostTime.isEnabled()) {
                    if (!parityMap.containsKey(entry)) {
                        // Alternates by how many entries have been seen so far: the first gets
                        // true, the second false, and so on.
                        parityMap.put(entry, parityMap.size % 2 == 0)
                    }
                    visibilityMap[entry]?.let {
                        holder.setOverlay(it, parityMap[entry] == true)
                    }
                }
            }
        }
    }

    private companion object {
        private val minVisibleRatio = 0.35f

        private val minFirstVisibleRatio = 0.35f
    }
}
