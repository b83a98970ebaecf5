/*
 * Describes a masks catalogue section, read from JSON by parse and carried through a Serializer
 * stream in one fixed field order; copy gives a new instance, so changing its count leaves the
 * original alone.
 */
package com.vk.dto.masks

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * A section of the masks catalogue; the recent section holds the masks used last.
 */
class MaskSection(val id: Int, val title: String?, val isRecent: Boolean, var count: Int) : Serializer.StreamParcelable {

    fun copy() = MaskSection(id, title, isRecent, count)

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(title)
        // The flag is written as an int, 1 or 0, and the reader counts only 1 as recent.
        s.writeInt(if (isRecent) 1 else 0)
        s.writeInt(count)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MaskSection> {
            override fun createFromSerializer(s: Serializer) =
                    MaskSection(s.readInt(), s.readString(), s.readInt() == 1, s.readInt())

            override fun newArray(size: Int) = arrayOfNulls<MaskSection>(size)
        }

        @JvmStatic
        fun parse(json: JSONObject) = MaskSection(json.optInt("id"), json.optString("title", null),
                json.optBoolean("is_recent"), json.optInt("count"))
    }
}
