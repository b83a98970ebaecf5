package com.vk.dto.masks

import org.json.JSONObject

/**
 * A section of the masks catalogue; the recent section holds the masks used last.
 */
class MaskSection(val id: Int, val title: String?, val isRecent: Boolean, var count: Int) {

    fun copy() = MaskSection(id, title, isRecent, count)

    companion object {
        @JvmStatic
        fun parse(json: JSONObject) = MaskSection(json.optInt("id"), json.optString("title", null),
                json.optBoolean("is_recent"), json.optInt("count"))
    }
}
