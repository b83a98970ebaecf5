/*
 * Models a promotional button entry in the newsfeed that carries a title, text, icon, action and
 * tracking data. writeTo and CREATOR write and read the fields in the same fixed order, and the
 * nested TrackData is stored as its own parcelable inside that stream. Equality of buttons depends
 * only on title and text, while TrackData compares all three of its fields.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.vk.dto.common.Action
import com.vk.dto.common.Image

/**
 * trackData defaults to a fresh zeroed TrackData, so it is never null and writeTo always writes
 * one.
 */
class PromoButton(val title: String?, val text: String?, val icon: Image?, val action: Action?, val trackCode: String? = null, val trackData: TrackData = TrackData()) : NewsEntry() {

    /**
     * The news type is the constant 21 for every button.
     */
    override val newsType: Int
        get() = 21

    /**
     * The order must match CREATOR: title, text, icon, action, trackCode, trackData.
     */
    override fun writeTo(s: Serializer) {
        s.writeString(title)
        s.writeString(text)
        s.writeParcelable(icon)
        s.writeParcelable(action)
        s.writeString(trackCode)
        s.writeParcelable(trackData)
    }

    /**
     * Icon, action, trackCode and trackData are not compared, so buttons with the same title and
     * text but different actions are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is PromoButton) return false

        if (other.title != title) return false
        if (other.text != text) return false

        return true
    }

    /**
     * Hashes only title and text, matching equals; a null field adds 0.
     */
    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + if (title != null) title.hashCode() else 0
        result = 31 * result + if (text != null) text.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "PromoButton(title=$title, text=$text, icon=$icon, action=$action, trackCode=$trackCode, trackData=$trackData)"
    }

    /**
     * Mutable tracking values for a button; a default instance has position 0, time 0 and no
     * referer.
     */
    data class TrackData(var listPosition: Int = 0, var time: Int = 0, var referer: String? = null) : Serializer.StreamParcelableAdapter() {

        /**
         * CREATOR reads these back by the constructor's argument order, which Kotlin evaluates
         * left to right, so this write order must stay the same.
         */
        override fun serializeTo(s: Serializer) {
            s.writeInt(listPosition)
            s.writeInt(time)
            s.writeString(referer)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is TrackData) return false

            if (listPosition != other.listPosition) return false
            if (time != other.time) return false
            if (referer != other.referer) return false

            return true
        }

        /**
         * Starts from listPosition instead of a seed and mixes in time and referer, using the same
         * fields as equals.
         */
        override fun hashCode(): Int {
            var result = listPosition
            result = 31 * result + time
            result = 31 * result + if (referer != null) referer!!.hashCode() else 0
            return result
        }

        companion object {
            @JvmField val CREATOR: Serializer.Creator<TrackData> = object : Serializer.Creator<TrackData> {
                override fun createFromSerializer(s: Serializer): TrackData {
                    return TrackData(s.readInt(), s.readInt(), s.readString())
                }

                override fun newArray(size: Int): Array<TrackData?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        @JvmField val CREATOR: Serializer.Creator<PromoButton> = object : Serializer.Creator<PromoButton> {
            override fun createFromSerializer(s: Serializer): PromoButton {
                val title = s.readString()
                val text = s.readString()
                val icon: Image? = s.readParcelable(Image::class.java.classLoader)
                val action: Action? = s.readParcelable(Action::class.java.classLoader)
                val trackCode = s.readString()
                val trackData: TrackData? = s.readParcelable(TrackData::class.java.classLoader)
                // The writer always stores a TrackData, so a null here means the stream does not
                // match writeTo's layout.
                return PromoButton(title, text, icon, action, trackCode, trackData!!)
            }

            override fun newArray(size: Int): Array<PromoButton?> {
                return arrayOfNulls(size)
            }
        }
    }
}
