/*
 * Picks the media item whose view holder sits closest to the screen center within an adapter
 * position range, for a MediaListProvider backed by a RecyclerView. Each call clears and refills
 * two maps: a TreeMap keyed by center distance, so its first entry is the smallest distance, and a
 * HashMap that keeps each item's best adapter index and distance. An item counts only if it is
 * playable or active and its holder is at least half on screen.
 */
package com.vk.video.center

import android.support.v4.util.Pair
import android.support.v7.widget.RecyclerView
import com.renrero.next.media.HolderPosition
import com.renrero.next.media.MediaListProvider
import com.renrero.next.media.MediaSource2
import java.util.HashMap
import java.util.TreeMap

class CenterItemFinder : CenterItemStrategy {

    /**
     * Holders less than this fraction on screen are skipped.
     */
    private val percentageMinimum = 0.5f

    private val distanceAndPosition = TreeMap<Int, Pair<MediaSource2, HolderPosition>>()
    private val positionWithDistance = HashMap<MediaSource2, Pair<Int, Int>>()

    override fun findMostCenteredItem(container: MediaListProvider?, from: Int, count: Int): Triple<Int, HolderPosition, MediaSource2>? {
        val recyclerView: RecyclerView? = container?.getRecyclerView()

        if (container == null || recyclerView == null) {
            return null
        }

        positionWithDistance.clear()
        distanceAndPosition.clear()

        // The range is inclusive, so count 3 from 5 checks positions 5 through 8; a negative start
        // checks nothing and yields null.
        for (i in from..from + count) {
            if (from < 0) break
            val item = container.getMediaItem(i  ) ?: continue
            if (!item.isPlayable() && !item.isActive()) continue

            val selected = recyclerView.findViewHolderForAdapterPosition(i + 0) as? HolderPosition ?: continue
            val distance = selected.screenCenterDistance
            val isFinished = selected.percentageOnScreen < percentageMinimum
            if (distance >= 0 && !isFinished) {
                val distancePosit = positionWithDistance[item]
                // When one item shows up at several positions, only a strictly smaller distance
                // replaces its stored index, so for distances 40 then 40 the first index stays.
                if (distancePosit != null && distancePosit.second!! <= distance) {
                    continue
                }
                positionWithDistance[item] = Pair.create(i, distance)
                val pair = Pair.create(item, selected)
                val pair2 = distanceAndPosition
                // Equal distances from different items share one key, so the later position wins.
                pair2[distance] = pair
            }
        }

        if (distanceAndPosition.isEmpty()) {
            return null
        }
        // The smallest distance wins; its item's stored index becomes the first element of the
        // returned triple.
        val retvalRequirements = distanceAndPosition.firstEntry().value
        return Triple(positionWithDistance[retvalRequirements.first]!!.first!!,
                retvalRequirements.second!!, retvalRequirements.first!!)
    }
}
