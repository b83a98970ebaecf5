/*
 * Holds a current podcast track, a list of further tracks and a flag for whether subscribing is
 * offered, built either from JSON or from a Serializer stream. The Serializer constructor reads
 * the track, then the list, then the boolean, in exactly the order serializeTo writes them, so
 * changing one order without the other breaks restoring. CREATOR and jsonCreator wrap the two
 * constructors as factories.
 */
package com.vk.music.dto

import com.vk.core.serialize.Serializer
import com.renrero.next.audio.MusicTrack
import com.renrero.next.data.JsonParser
import com.renrero.next.data.VKList
import org.json.JSONObject

class PodcastPage(val track: MusicTrack, val tracks: ArrayList<MusicTrack>, canSubscribe: Boolean): Serializer.StreamParcelableAdapter() {

    /**
     * Only code inside this class can change canSubscribe, because the setter is private.
     */
    var canSubscribe = canSubscribe
        private set

    constructor(s: Serializer) : this(
            track = s.readStreamParcelable(MusicTrack::class.java.classLoader)!!,
            tracks = s.readArrayList(MusicTrack.CREATOR)!!,
            canSubscribe = s.readBoolean())

    /**
     * The "current" and "also" objects are required, since getJSONObject throws JSONException when
     * a key is missing; "can_subscribe" falls back to false.
     */
    constructor(json: JSONObject) : this(
            track = MusicTrack(json.getJSONObject("current")),
            tracks = VKList(json.getJSONObject("also"), MusicTrack.PARSER),
            canSubscribe = json.optBoolean("can_subscribe", false))

    /**
     * The write order must match the read order of the Serializer constructor.
     */
    override fun serializeTo(s: Serializer) {
        with(s) {
            writeStreamParcelable(track)
            writeList(tracks)
            writeBoolean(canSubscribe)
        }
    }

    fun clearCanSubscribe(unsubscribed: Boolean) {
        canSubscribe = false
    }

    companion object {

        @JvmField val CREATOR = object : Serializer.Creator<PodcastPage> {
            override fun createFromSerializer(s: Serializer): PodcastPage = PodcastPage(s)
            override fun newArray(size: Int): Array<PodcastPage?> = arrayOfNulls(size)
        }

        @JvmField val jsonCreator: JsonParser<PodcastPage> = object : JsonParser<PodcastPage> {
            override fun parse(json: JSONObject): PodcastPage = PodcastPage(json)
        }

    }

}
