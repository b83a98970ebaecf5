package com.vk.music.sections

import com.vk.core.util.AppContextHolder
import com.renrero.next.audio.AudioFacade
import com.renrero.next.audio.MusicTrack
import com.renrero.next.data.VKList
import io.reactivex.functions.Consumer

// Adds the loaded tracks to the player only if the player still holds this section's track list
class TrackListHandler(private val list: ArrayList<MusicTrack>) : Consumer<Any?> {
    override fun accept(t: Any?) {
        val result = t as VKList<MusicTrack>
        // == compares by content. The tracks are added only while the player still holds a list
        // equal to the one this section started playing.
        if (list == AudioFacade.getPlayerTracks()) AudioFacade.addTracks(AppContextHolder.context, result as ArrayList<MusicTrack>)
    }
}
