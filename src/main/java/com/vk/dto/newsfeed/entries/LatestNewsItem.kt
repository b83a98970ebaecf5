/*
 * A link item of a grouped news block. fromJson reads it and attaches the block's track code, and
 * writeTo and CREATOR carry its five fields through a Serializer in one fixed order. markClicked
 * sends an analytics event tagged with that track code.
 */
package com.vk.dto.newsfeed.entries

import com.vk.core.serialize.Serializer
import com.renrero.next.data.Analytics
import com.vk.dto.common.Image
import org.json.JSONObject

/**
 * One news link of a "grouped_news" block: its title, caption, picture and the address it opens.
 */
class LatestNewsItem(val title: String?, val caption: String?, val image: Image?, val url: String?, val trackCode: String?) : NewsEntry() {

    override val newsType: Int
        get() = 19

    override fun writeTo(s: Serializer) {
        s.writeString(title)
        s.writeString(caption)
        s.writeStreamParcelable(image)
        s.writeString(url)
        s.writeString(trackCode)
    }

    companion object {
        /**
         * A missing title, caption or url becomes an empty string through optString, and an absent
         * image array leaves image null.
         */
        @JvmStatic
        fun fromJson(json: JSONObject, trackCode: String?) = LatestNewsItem(json.optString("title"), json.optString("caption"),
                json.optJSONArray("image")?.let { Image(it) }, json.optString("url"), trackCode)

        /** Reports that the user opened the item's link. */
        @JvmStatic
        fun markClicked(item: LatestNewsItem) {
            Analytics.event("grouped_news_action").put("action", "click").put("track_code", item.trackCode).send()
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<LatestNewsItem> {
            // Reads the fields in the order writeTo writes them; the image may come back null.
            override fun createFromSerializer(s: Serializer) = LatestNewsItem(s.readString(), s.readString(),
                    s.readStreamParcelable(Image::class.java.classLoader), s.readString(), s.readString())

            override fun newArray(size: Int): Array<LatestNewsItem?> = arrayOfNulls(size)
        }
    }
}
