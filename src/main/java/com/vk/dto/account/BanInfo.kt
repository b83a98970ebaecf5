/*
 * Account ban details that are either parsed from a JSON object or written to and read back from a
 * Serializer stream. serializeTo writes the five strings in the same order CREATOR reads them, so
 * the two must change together.
 */
package com.vk.dto.account

import com.vk.core.serialize.Serializer
import org.json.JSONObject

data class BanInfo(
    val memberName: String? = null,
    val message: String? = null,
    val accessToken: String? = null,
    val secret: String? = null,
    val restoreUrl: String? = null
) : Serializer.StreamParcelableAdapter() {

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<BanInfo> = object : Serializer.Creator<BanInfo> {
            // Reads the fields positionally, so they must come in the order serializeTo wrote
            // them.
            override fun createFromSerializer(serializer: Serializer): BanInfo {
                return BanInfo(
                    serializer.readString(),
                    serializer.readString(),
                    serializer.readString(),
                    serializer.readString(),
                    serializer.readString()
                )
            }

            override fun newArray(i: Int): Array<BanInfo?> {
                return arrayOfNulls(i)
            }
        }

        @JvmStatic
        fun fromJson(json: JSONObject): BanInfo {
            // optString gives an empty string for a missing key, so JSON-built instances never
            // hold null, unlike the constructor defaults.
            val memberName = json.optString("member_name")
            val message = json.optString("message")
            val accessToken = json.optString("access_token")
            val secret = json.optString("secret")
            val restoreUrl = json.optString("restore_url")
            return BanInfo(memberName, message, accessToken, secret, restoreUrl)
        }
    }

    override fun serializeTo(serializer: Serializer) {
        serializer.writeString(memberName)
        serializer.writeString(message)
        serializer.writeString(accessToken)
        serializer.writeString(secret)
        serializer.writeString(restoreUrl)
    }
}
