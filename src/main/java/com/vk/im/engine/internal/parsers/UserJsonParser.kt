/*
 * Turns API user objects into User and reads the avatar shared with GroupJsonParser. Only the
 * sizes 50, 100 and 200 that the object has become images, each square, so an object with just
 * photo_100 gives a list with one 100 by 100 image.
 */
package com.vk.im.engine.internal.parsers

import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Online
import com.vk.im.engine.models.users.User
import com.vk.im.engine.models.users.UserSex
import org.json.JSONObject

/**
 * Makes users of the API's user objects
 */
object UserJsonParser {
    /**
     * Each name form prefers its own field, such as first_name_acc, and falls back to the plain
     * name; online is only WEB or NONE, and deactivated is true whenever the key exists, whatever
     * its value.
     */
    @JvmStatic
    fun parse(json: JSONObject): User = User(
            id = json.getInt("id"),
            domain = json.optString("domain", json.optString("screen_name")),
            sex = UserSex.fromInt(json.optInt("sex")),
            avatar = parseAvatar(json),
            deactivated = json.has("deactivated"),
            verified = json.optInt("verified") == 1,
            online = if (json.optInt("online") == 1) Online.WEB else Online.NONE,
            firstNameNom = json.optString("first_name_nom", json.optString("first_name")),
            lastNameNom = json.optString("last_name_nom", json.optString("last_name")),
            firstNameAcc = json.optString("first_name_acc", json.optString("first_name")),
            lastNameAcc = json.optString("last_name_acc", json.optString("last_name")),
            friendStatus = json.optInt("friend_status"))

    /**
     * The photo_50, photo_100 and photo_200 of a user or group, as square images
     */
    @JvmStatic
    fun parseAvatar(json: JSONObject): ImageList =
            ImageList(listOf(50, 100, 200).filter { json.has("photo_$it") }.map { Image(it, it, json.getString("photo_$it")) })
}
