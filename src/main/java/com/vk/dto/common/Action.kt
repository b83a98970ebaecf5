package com.vk.dto.common

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * What a button of the feed does: its type (such as "open_url") and the url it opens.
 */
data class Action(val type: String?, val url: String?) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeString(type)
        s.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Action> {
            override fun createFromSerializer(s: Serializer) = Action(s.readString(), s.readString())

            override fun newArray(size: Int): Array<Action?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun fromJson(json: JSONObject?): Action? = json?.let { Action(it.optString("type"), it.optString("url")) }
    }
}
