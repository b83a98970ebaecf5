package com.vk.dto.newsfeed.entries.widget

import com.vk.core.serialize.Serializer
import com.vk.dto.newsfeed.entries.NewsEntry
import org.json.JSONObject

/**
 * A community's app widget, shown in the feed ("app_widget", newsType 20, without a post header)
 * and on the community's page; type picks its look.
 */
class Widget(val type: Int) : NewsEntry() {

    override val newsType: Int
        get() = 20

    override fun writeTo(s: Serializer) {
        s.writeInt(type)
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject) = Widget(json.optInt("type"))

        @JvmField
        val CREATOR = object : Serializer.Creator<Widget> {
            override fun createFromSerializer(s: Serializer) = Widget(s.readInt())

            override fun newArray(size: Int): Array<Widget?> = arrayOfNulls(size)
        }
    }
}
