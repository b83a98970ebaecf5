package com.vk.dto.newsfeed

import android.util.SparseArray
import com.vk.core.serialize.Serializer
import com.vk.dto.common.VerifyInfo
import org.json.JSONObject

/**
 * The author of a post, comment or photo: a user (positive id) or a community (negative id).
 */
data class Owner @JvmOverloads constructor(
        var uid: Int = 0,
        var name: String? = null,
        var photo: String? = null,
        var verifyInfo: VerifyInfo? = null,
        var screenName: String? = null
) : Serializer.StreamParcelableAdapter() {

    /** The same id under the name most screens use. */
    var id: Int
        get() = uid
        set(value) {
            uid = value
        }

    /** A user's gender as the answer gives it ("sex" 1); a community's is false. Not kept when serialized. */
    var female: Boolean = false

    fun isFemale() = female

    override fun serializeTo(s: Serializer) {
        s.writeInt(uid)
        s.writeString(name)
        s.writeString(photo)
        s.writeStreamParcelable(verifyInfo)
        s.writeString(screenName)
    }

    companion object {
        /** A user of an answer's "profiles": positive id, first and last name. */
        @JvmStatic
        fun parseUser(json: JSONObject): Owner = Owner(json.optInt("id"),
                "${json.optString("first_name")} ${json.optString("last_name")}".trim(), json.optString("photo_100", null),
                screenName = json.optString("screen_name", null)).apply { female = json.optInt("sex") == 1 }

        /** A community of an answer's "groups": its id taken negative. */
        @JvmStatic
        fun parseGroup(json: JSONObject): Owner = Owner(-json.optInt("id"), json.optString("name"), json.optString("photo_100", null),
                screenName = json.optString("screen_name", null))

        /** The same readers under the names other requests use. */
        @JvmStatic
        fun fromProfile(json: JSONObject) = parseUser(json)

        @JvmStatic
        fun fromUser(json: JSONObject) = parseUser(json)

        @JvmStatic
        fun fromProfileJson(json: JSONObject) = parseUser(json)

        @JvmStatic
        fun fromGroup(json: JSONObject) = parseGroup(json)

        @JvmStatic
        fun fromGroupJson(json: JSONObject) = parseGroup(json)

        /** The users and communities an answer names, by owner id. */
        @JvmStatic
        fun parseOwners(response: JSONObject?): SparseArray<Owner> {
            val owners = SparseArray<Owner>()
            response?.optJSONArray("profiles")?.let { for (i in 0 until it.length()) it.optJSONObject(i)?.let { o -> parseUser(o).also { u -> owners.put(u.uid, u) } } }
            response?.optJSONArray("groups")?.let { for (i in 0 until it.length()) it.optJSONObject(i)?.let { o -> parseGroup(o).also { g -> owners.put(g.uid, g) } } }
            return owners
        }

        @JvmField
        val CREATOR = object : Serializer.Creator<Owner> {
            override fun createFromSerializer(s: Serializer): Owner =
                    Owner(s.readInt(), s.readString(), s.readString(), s.readStreamParcelable(VerifyInfo::class.java.classLoader), s.readString())

            override fun newArray(size: Int): Array<Owner?> = arrayOfNulls(size)
        }
    }
}
