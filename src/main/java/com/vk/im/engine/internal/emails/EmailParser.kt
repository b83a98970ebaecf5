package com.vk.im.engine.internal.emails

import com.vk.im.engine.models.emails.Email
import org.json.JSONObject

/**
 * Reads an email peer of an API answer: its id and its address
 */
object EmailParser {

    @JvmStatic
    fun parse(json: JSONObject): Email = Email(json.getInt("id"), json.optString("address"))
}
