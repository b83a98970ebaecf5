package com.vk.dto.newsfeed

import com.vk.core.serialize.Serializer
import com.vk.dto.common.VerifyInfo

/**
 * The author of a post, comment or photo: a user (positive id) or a community (negative id).
 */
data class Owner(
        var uid: Int = 0,
        var name: String? = null,
        var photo: String? = null,
        var verifyInfo: VerifyInfo? = null
) : Serializer.StreamParcelableAdapter() {

    /** The same id under the name most screens use. */
    var id: Int
        get() = uid
        set(value) {
            uid = value
        }

    override fun serializeTo(s: Serializer) {
        s.writeInt(uid)
        s.writeString(name)
        s.writeString(photo)
        s.writeStreamParcelable(verifyInfo)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Owner> {
            override fun createFromSerializer(s: Serializer): Owner =
                    Owner(s.readInt(), s.readString(), s.readString(), s.readStreamParcelable(VerifyInfo::class.java.classLoader))

            override fun newArray(size: Int): Array<Owner?> = arrayOfNulls(size)
        }
    }
}
