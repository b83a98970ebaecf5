package com.vk.video.center

import com.renrero.next.media.HolderPosition
import com.renrero.next.media.MediaListProvider
import com.renrero.next.media.MediaSource2

/**
 * Picks the item of a list to play: its adapter position, its row and its playback, or null when
 * none of the rows checked may play.
 */
interface CenterItemStrategy {
    fun findMostCenteredItem(container: MediaListProvider?, from: Int, count: Int): Triple<Int, HolderPosition, MediaSource2>?
}
