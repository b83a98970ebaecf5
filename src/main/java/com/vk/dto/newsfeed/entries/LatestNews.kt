package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * A feed block "grouped_news": a titled list of news links (newsType 19, shown without a post
 * header or buttons).
 */
class LatestNews(val items: ArrayList<LatestNewsItem>?, val trackCode: String?, val type: Int = 0) : NewsEntry() {

    /** Whether the block was reported seen, which happens once. */
    val trackData = TrackData(trackCode)

    override val newsType: Int
        get() = 19

    override fun writeTo(s: Serializer) {
        s.writeStreamParcelableList(items)
        s.writeString(trackCode)
        s.writeInt(type)
    }

    class TrackData(val trackCode: String?) {
        var isSeen = false
    }

    companion object {
        /** Reads the block's "items", each with the block's track_code. */
        @JvmStatic
        fun fromJson(json: JSONObject): LatestNews {
            val trackCode = json.optString("track_code")
            val list = json.optJSONArray("items")
            val items = ArrayList<LatestNewsItem>()
            for (i in 0 until (list?.length() ?: 0)) {
                list?.optJSONObject(i)?.let { items.add(LatestNewsItem.fromJson(it, trackCode)) }
            }
            return LatestNews(items, trackCode, json.optInt("type"))
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<LatestNews> {
            override fun createFromSerializer(s: Serializer) =
                    LatestNews(s.readArrayList<LatestNewsItem>(LatestNewsItem::class.java.classLoader), s.readString(), s.readInt())

            override fun newArray(size: Int): Array<LatestNews?> = arrayOfNulls(size)
        }
    }
}
