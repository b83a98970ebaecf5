/*
 * Holds one poll answer and converts it between API JSON (parse, toJson) and a Serializer stream
 * (serializeTo, CREATOR). Poll uses these for each entry of its answers list.
 */
package com.vk.dto.polls

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * One answer of a poll: its text, how many voted for it and their share in percent.
 */
data class PollOption(val id: Int, val text: String, val votes: Int, val rate: Float) : Serializer.StreamParcelableAdapter() {

    /**
     * Same field order that createFromSerializer reads; changing only one side misreads the
     * stream.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(text)
        s.writeInt(votes)
        s.writeFloat(rate)
    }

    /**
     * rate goes out as a double, the type parse reads back with optDouble.
     */
    fun toJson(): JSONObject = JSONObject().put("id", id).put("text", text).put("votes", votes).put("rate", rate.toDouble())

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<PollOption> {
            override fun createFromSerializer(s: Serializer): PollOption = PollOption(s.readInt(), s.readString() ?: "", s.readInt(), s.readFloat())

            override fun newArray(size: Int): Array<PollOption?> = arrayOfNulls(size)
        }

        fun parse(json: JSONObject): PollOption =
                PollOption(json.optInt("id"), json.optString("text"), json.optInt("votes"), json.optDouble("rate", 0.0).toFloat())
    }
}
