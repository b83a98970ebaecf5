/*
 * Holds one music search suggestion, made of title, subtitle, context and type, filled either from
 * JSON or from a stream that serializeTo writes. CREATOR and PARSER expose those two constructors
 * as factories.
 */
package com.vk.music.dto

import com.vk.core.serialize.Serializer
import com.renrero.next.data.JsonParser
import org.json.JSONObject

/**
 * Type is private, so outside code never reads it, although it still goes into the stream.
 */
class MusicSearchSuggestions(val title: String, val subtitle: String, val context: String, private val type: String) : Serializer.StreamParcelableAdapter() {

    /**
     * Reads in serializeTo's write order. Any null string read back becomes "", so all four fields
     * stay non-null.
     */
    constructor(serializer: Serializer) : this(serializer.readString() ?: "", serializer.readString() ?: "", serializer.readString() ?: "", serializer.readString() ?: "") {
    }

    /**
     * A missing key gives "" from optString, never null.
     */
    constructor(o: JSONObject) : this(o.optString("title"), o.optString("subtitle"), o.optString("context"), o.optString("type")) {
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeString(this.title)
        serializer.writeString(this.subtitle)
        serializer.writeString(this.context)
        serializer.writeString(this.type)
    }

    companion object {

        @JvmField
        final val CREATOR: Serializer.Creator<MusicSearchSuggestions> = object : Serializer.Creator<MusicSearchSuggestions> {
            override fun createFromSerializer(serializer: Serializer): MusicSearchSuggestions {
                return MusicSearchSuggestions(serializer)
            }

            override fun newArray(size: Int): Array<MusicSearchSuggestions?> {
                return arrayOfNulls<MusicSearchSuggestions>(size)
            }
        }

        @JvmField
        final val PARSER: JsonParser<MusicSearchSuggestions> = object : JsonParser<MusicSearchSuggestions> {
            override fun parse(json: JSONObject): MusicSearchSuggestions {
                return MusicSearchSuggestions(json)
            }
        }
    }
}
