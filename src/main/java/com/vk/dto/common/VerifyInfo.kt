package com.vk.dto.common

import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * Whether a page is verified, as the API's "verified" field tells.
 */
data class VerifyInfo(var isVerified: Boolean = false) : Serializer.StreamParcelableAdapter() {

    constructor(json: JSONObject) : this(json.optInt("verified") == 1)

    /**
     * Takes the verified mark of a page that the API answered.
     */
    fun parse(json: JSONObject) {
        isVerified = json.optInt("verified") == 1
    }

    /**
     * Takes the verified mark of another page's info; without one the page counts as not verified.
     */
    fun update(other: VerifyInfo?) {
        isVerified = other?.isVerified ?: false
    }

    /** Whether the badge takes the normal colour rather than white; the API tells no other kind of mark. */
    fun usesNormalTheme() = true

    /** Whether the page shows a badge at all; the verified mark is the only one the API tells. */
    fun hasBadge() = isVerified

    /** The API tells no trending mark, so no page counts as trending. */
    fun isTrending() = false

    /** Whether the badge is the trusted one, and shown in the highlighted (light) colour. */
    val isTrusted: Boolean
        get() = false
    val isHighlighted: Boolean
        get() = false

    override fun serializeTo(s: Serializer) {
        s.writeBoolean(isVerified)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<VerifyInfo> {
            override fun createFromSerializer(s: Serializer): VerifyInfo = VerifyInfo(s.readBoolean())

            override fun newArray(size: Int): Array<VerifyInfo?> = arrayOfNulls(size)
        }
    }
}
