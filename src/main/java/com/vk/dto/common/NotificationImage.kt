package com.vk.dto.common

import com.vk.core.serialize.Serializer
import org.json.JSONArray

/**
 * One picture in several sizes, each a url with its width and height.
 */
class NotificationImage(private val urls: List<String>, private val widths: IntArray, private val heights: IntArray) : Serializer.StreamParcelableAdapter() {

    /**
     * The smallest size at least [width] pixels wide, or the widest there is.
     */
    fun getUrl(width: Int): String? {
        var best = -1
        for (i in urls.indices) {
            val fits = widths[i] >= width
            val bestFits = best >= 0 && widths[best] >= width
            if (best < 0 || (fits && (!bestFits || widths[i] < widths[best])) || (!fits && !bestFits && widths[i] > widths[best])) best = i
        }
        return if (best < 0) null else urls[best]
    }

    fun getUrl(width: Int, scale: Float): String? = getUrl((width * scale).toInt())

    override fun serializeTo(s: Serializer) {
        s.writeInt(urls.size)
        for (i in urls.indices) {
            s.writeString(urls[i])
            s.writeInt(widths[i])
            s.writeInt(heights[i])
        }
    }

    companion object {
        @JvmStatic
        fun parse(array: JSONArray): NotificationImage {
            val urls = ArrayList<String>()
            val widths = IntArray(array.length())
            val heights = IntArray(array.length())
            for (i in 0 until array.length()) {
                val o = array.getJSONObject(i)
                urls.add(o.getString("url"))
                widths[i] = o.optInt("width")
                heights[i] = o.optInt("height")
            }
            return NotificationImage(urls, widths, heights)
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<NotificationImage> {
            override fun createFromSerializer(s: Serializer): NotificationImage {
                val n = s.readInt()
                val urls = ArrayList<String>()
                val widths = IntArray(n)
                val heights = IntArray(n)
                for (i in 0 until n) {
                    urls.add(s.readString())
                    widths[i] = s.readInt()
                    heights[i] = s.readInt()
                }
                return NotificationImage(urls, widths, heights)
            }

            override fun newArray(size: Int) = arrayOfNulls<NotificationImage>(size)
        }
    }
}
