/*
 * Builds a map place from a places.search JSON object and carries it through the Serializer. parse
 * reads the object, parser wraps parse as a JsonParser, and CREATOR reads the five fields in the
 * order serializeTo writes them.
 */
package com.vk.dto.common

import com.vk.core.serialize.Serializer
import com.renrero.next.data.JsonParser
import org.json.JSONObject

/**
 * A place on the map, as places.search gives it.
 */
class GeoLocation(
        val id: Int,
        val title: String?,
        val address: String?,
        val latitude: Double,
        val longitude: Double
) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(title)
        s.writeString(address)
        s.writeDouble(latitude)
        s.writeDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<GeoLocation> {
            // Kotlin evaluates arguments left to right, so the reads follow serializeTo's order:
            // id, title, address, latitude, longitude.
            override fun createFromSerializer(s: Serializer) =
                    GeoLocation(s.readInt(), s.readString(), s.readString(), s.readDouble(), s.readDouble())

            override fun newArray(size: Int): Array<GeoLocation?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun parser() = JsonParser<GeoLocation> { parse(it) }
    }
}

/**
 * Missing keys give an id of 0, empty title and address strings, and NaN coordinates, since these
 * org.json opt methods have no fallback given.
 */
fun GeoLocation.Companion.parse(json: JSONObject) = GeoLocation(json.optInt("id"), json.optString("title"),
        json.optString("address"), json.optDouble("latitude"), json.optDouble("longitude"))
