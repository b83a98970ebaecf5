package com.vk.im.engine.internal.parsers

import android.util.SparseArray
import com.vk.im.api.exceptions.VKApiIllegalResponseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the items of an API answer (a list, or an object with "items"), keyed by an id of each
 */
object JsonItems {
    @JvmStatic
    @Throws(VKApiIllegalResponseException::class)
    fun <T> parseById(response: String, parse: (JSONObject) -> T, idOf: (T) -> Int): SparseArray<T> {
        try {
            val answer = JSONObject(response).get("response")
            val items = answer as? JSONArray ?: (answer as JSONObject).getJSONArray("items")
            val result = SparseArray<T>(items.length())
            for (i in 0 until items.length()) {
                val item = parse(items.getJSONObject(i))
                result.put(idOf(item), item)
            }
            return result
        } catch (e: JSONException) {
            throw VKApiIllegalResponseException(e)
        }
    }
}
