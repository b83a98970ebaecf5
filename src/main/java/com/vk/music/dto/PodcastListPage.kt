/*
 * Bundles a podcast page's optional title and description with its track list. serializeTo writes
 * these to a stream and the Serializer constructor rebuilds them in the same order. CREATOR wraps
 * that constructor.
 */
package com.vk.music.dto

import com.vk.core.serialize.Serializer
import com.renrero.next.audio.MusicTrack

import java.util.ArrayList

class PodcastListPage(val title: String?, val description: String?, val tracks: ArrayList<MusicTrack>) : Serializer.StreamParcelableAdapter() {

    /**
     * The reads must follow serializeTo's order: title, description, then tracks.
     */
    constructor(serializer: Serializer) : this(serializer.readString(), serializer.readString(), serializer.readArrayList(MusicTrack.CREATOR)) {
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeString(this.title)
        serializer.writeString(this.description)
        serializer.writeList(this.tracks)
    }

    companion object {

        @JvmField
        final val CREATOR: Serializer.Creator<PodcastListPage> = object : Serializer.Creator<PodcastListPage> {
            override fun createFromSerializer(serializer: Serializer): PodcastListPage {
                return PodcastListPage(serializer)
            }

            override fun newArray(size: Int): Array<PodcastListPage?> {
                return arrayOfNulls<PodcastListPage>(size)
            }
        }
    }
}
