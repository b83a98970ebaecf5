/*
 * User profile model that is written to and rebuilt from a Serializer stream, with name-case and
 * avatar lookups. serializeTo and the private Serializer constructor must handle the same 18
 * fields in the same order and types, and CREATOR exposes that constructor to the serializer.
 * Every instance, whether built directly, copied or deserialized, goes through the primary
 * constructor and so through the init block's ProfileRenameMod.injectIm call.
 */
package com.vk.im.engine.models.users

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.AttachRules
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Online
import com.renrero.next.mods.ProfileRenameMod

@Suppress("PropertyName")
data class User(
    override val id: Int = 0,
    val domain: String = "",
    val sex: UserSex = UserSex.UNKNOWN,
    val avatar: ImageList = ImageList(),

    val blocked: Boolean = false,
    val deactivated: Boolean = false,
    val verified: Boolean = false,

    // online
    val online: Online = Online.NONE,
    val lastSeen: Long = 0L,

    // имя/фамилия user'а: именительный и винительный падежи
    val firstNameNom: String = "",
    val lastNameNom: String = "",
    val firstNameAcc: String = "",
    val lastNameAcc: String = "",

    val canCall: Boolean = false,
    val isService: Boolean = false,

    var syncTime: Long = 0,
    var friendStatus: Int = 0,
    val mobilePhone: String = ""
) : Serializer.StreamParcelableAdapter(),
    AttachRules {

    /**
     * Copies field by field through the primary constructor, so the init block runs again for the
     * new instance. avatar is passed as the same ImageList reference.
     */
    constructor(user: User) : this(
        user.id,
        user.domain,
        user.sex,
        user.avatar,
        user.blocked,
        user.deactivated,
        user.verified,
        user.online,
        user.lastSeen,
        user.firstNameNom,
        user.lastNameNom,
        user.firstNameAcc,
        user.lastNameAcc,
        user.canCall,
        user.isService,
        user.syncTime,
        user.friendStatus,
        user.mobilePhone
    )

    val hasAvatar: Boolean
        get() = avatar.isNotEmpty

    /**
     * Computed once on first access and then cached. Because it is declared in the body, it is not
     * part of the data class's equals, hashCode or copy. With both names empty it is a single
     * space.
     */
    val fullName: String by lazy { "$firstNameNom $lastNameNom" }

    init {
        ProfileRenameMod.injectIm(this)
    }

    /**
     * This write order is the stream format. Adding or reordering a field needs the same change in
     * the Serializer constructor below, or every later field is read from the wrong position.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeString(domain)
        s.writeInt(sex.value)
        s.writeStreamParcelable(avatar)

        s.writeBoolean(blocked)
        s.writeBoolean(deactivated)
        s.writeBoolean(verified)

        s.writeInt(online.value)
        s.writeLong(lastSeen)

        s.writeString(firstNameNom)
        s.writeString(lastNameNom)
        s.writeString(firstNameAcc)
        s.writeString(lastNameAcc)

        s.writeBoolean(canCall)
        s.writeBoolean(isService)

        s.writeLong(syncTime)
        s.writeInt(friendStatus)

        s.writeString(mobilePhone)
    }

    /**
     * True for any domain not beginning with "id", for example "john_doe" or an empty string.
     * "id42" gives false.
     */
    val isCustomDomain: Boolean
        get() = !domain.startsWith("id")

    fun getFirstName(unc: UserNameCase): String {
        return when (unc) {
            UserNameCase.NOM -> firstNameNom
            UserNameCase.ACC -> firstNameAcc
        }
    }

    fun getLastName(unc: UserNameCase): String {
        return when (unc) {
            UserNameCase.NOM -> lastNameNom
            UserNameCase.ACC -> lastNameAcc
        }
    }

    fun getImage(width: Int, height: Int): Image? {
        return avatar.findClosest(width, height)
    }

    fun updateFriendStatus(friendStatus: Int) {
        this.friendStatus = friendStatus
    }

    /**
     * Reads in exactly the serializeTo order. Each readString()!! and the avatar read throw
     * NullPointerException if the stream yields null there.
     */
    private constructor(s: Serializer) : this(
        s.readInt(),
        s.readString()!!,
        UserSex.fromInt(s.readInt()),
        s.readStreamParcelable<ImageList>(ImageList::class.java.classLoader)!!,

        s.readBoolean(),
        s.readBoolean(),
        s.readBoolean(),

        Online.fromInt(s.readInt()),
        s.readLong(),

        s.readString()!!,
        s.readString()!!,
        s.readString()!!,
        s.readString()!!,

        s.readBoolean(),
        s.readBoolean(),
        s.readLong(),
        s.readInt(),
        s.readString()!!
    )

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<User> = object : Serializer.Creator<User> {
            override fun createFromSerializer(s: Serializer): User {
                return User(s)
            }

            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }
}
