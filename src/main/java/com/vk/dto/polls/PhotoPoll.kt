package com.vk.dto.polls

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * A photo saved as a poll's background (polls.savePhoto): its id and its picture's address.
 */
data class PhotoPoll(val id: Int, val url: String) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<PhotoPoll> {
            override fun createFromSerializer(s: Serializer): PhotoPoll = PhotoPoll(s.readInt(), s.readString() ?: "")

            override fun newArray(size: Int): Array<PhotoPoll?> = arrayOfNulls(size)
        }

        /** The largest of the photo's sizes is its picture. */
        fun parse(json: JSONObject): PhotoPoll {
            val images = json.optJSONArray("images")
            val url = images?.optJSONObject(images.length() - 1)?.optString("url") ?: ""
            return PhotoPoll(json.optInt("id"), url)
        }
    }
}
