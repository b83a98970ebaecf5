/*
 * Turns one API group object into a Group, taking its avatar from UserJsonParser.parseAvatar, so
 * groups and users read photo sizes the same way.
 */
package com.vk.im.engine.internal.parsers

import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.groups.GroupType
import org.json.JSONObject

/**
 * Makes groups of the API's group objects
 */
object GroupJsonParser {
    /**
     * Any type other than page or event, a missing one included, becomes GROUP; verified and
     * can_message count only when exactly 1.
     */
    @JvmStatic
    fun parse(json: JSONObject): Group = Group(
            id = json.getInt("id"),
            title = json.optString("name"),
            domain = json.optString("screen_name"),
            avatar = UserJsonParser.parseAvatar(json),
            type = when (json.optString("type")) {
                "page" -> GroupType.PAGE
                "event" -> GroupType.EVENT
                else -> GroupType.GROUP
            },
            isVerified = json.optInt("verified") == 1,
            isMsgReceiveEnabled = json.optInt("can_message") == 1)
}
