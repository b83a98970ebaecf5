/*
 * Wraps a MusicTrack as a podcast attachment of type 7, serialized as the track alone and rebuilt
 * through CREATOR. Its title is a fixed localized string taken from the app context, not the
 * track's own name.
 */
package com.renrero.next.attachments

import android.text.TextUtils
import com.vk.core.serialize.Serializer
import com.vk.core.util.AppContextHolder
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack
import org.json.JSONObject

class PodcastAttachment(val track: MusicTrack) : DefaultAttachment() {

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(track)
    }

    override fun getType2(): Int {
        return 7
    }

    override fun getTitle(): String {
        return AppContextHolder.context.getString(R.string.music_title_podcast)
    }

    override fun toString(): String {
        // The access key is appended only when it is non-empty, so owner 3, id 9 and no key give
        // podcast3_9, and key k gives podcast3_9_k.
        return ("podcast" + track.ownerId + '_'.toString() + track.id
                + (if (TextUtils.isEmpty(track.accessKey)) "" else "_" + track.accessKey))
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<PodcastAttachment> = object : Serializer.Creator<PodcastAttachment> {
            override fun createFromSerializer(s: Serializer): PodcastAttachment {
                return PodcastAttachment(s.readStreamParcelable(MusicTrack::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<PodcastAttachment?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun fromJson(json: JSONObject?): PodcastAttachment? {
            // Any non-null object is passed as is to MusicTrack to parse.
            if (json != null) {
                return PodcastAttachment(MusicTrack(json))
            } else {
                return null
            }
        }
    }
}
