package com.vk.im.engine.internal.emails

import com.vk.im.engine.internal.parsers.UserJsonParser
import com.vk.im.engine.models.users.User
import org.json.JSONArray

/**
 * Reads the users of an API answer's array
 */
internal object UserListParser {

    fun parse(array: JSONArray): List<User> = (0 until array.length()).map { UserJsonParser.parse(array.getJSONObject(it)) }
}
