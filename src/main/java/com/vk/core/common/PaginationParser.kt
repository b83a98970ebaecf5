package com.vk.core.common

import com.vk.core.serialize.Serializer
import com.renrero.next.data.JsonParser
import org.json.JSONException
import org.json.JSONObject

object PaginationParser {
/** Parses `{count, items:[...], more}` into a [VkPaginationList]. */
@JvmStatic
@Throws(JSONException::class)
fun <T : Serializer.StreamParcelable> parseItems(json: JSONObject?, parser: JsonParser<T>): VkPaginationList<T>
{
    val items = ArrayList<T>()
    val arr = json?.optJSONArray("items")
    if (arr != null)
    {
        for (i in 0 until arr.length())
        {
            // A non-object element throws JSONException. Null parser results are dropped, so items
            // can be shorter than the array.
            val obj = arr.getJSONObject(i)
            val item = parser.parse(obj)
            if (item != null) items.add(item)
        }
    }
    // A null json or a missing count gives 0, so the fallback below yields false.
    val count = json?.optInt("count", 0) ?: 0
    // Determine hasMore: use `more` when it is present
    val hasMore = if (json?.has("more") == true) {
        json.optInt("more", 0) == 1
    } else {
        // Fallback: if we received fewer items than total count, there are likely more
        items.size < count
    }
    return VkPaginationList(items, count, hasMore)
}

/** Variant accepting a lambda parser. */
@JvmStatic
@Throws(JSONException::class)
fun <T : Serializer.StreamParcelable> parseItemsWith(json: JSONObject?, parser: (JSONObject) -> T?): VkPaginationList<T>
{
    val items = ArrayList<T>()
    val arr = json?.optJSONArray("items")
    if (arr != null)
    {
        for (i in 0 until arr.length())
        {
            val obj = arr.getJSONObject(i)
            parser(obj)?.let { items.add(it) }
        }
    }
    val count = json?.optInt("count", 0) ?: 0
    // Same rule as parseItems: an explicit more wins, otherwise compare the item count with the
    // total.
    val hasMore = if (json?.has("more") == true) {
        json.optInt("more", 0) == 1
    } else {
        items.size < count
    }
    return VkPaginationList(items, count, hasMore)
}
}
