/*
 * Models a community with its names, avatar images, type, flags, sync time, online status and
 * answerMinutes, and round-trips it through a Serializer stream. serializeTo writes the ten fields
 * in a fixed order that the private Serializer constructor reads back, with the two enums carried
 * as ints through toInt and fromInt. New values come from the copy constructor or from copy, which
 * overrides only the chosen fields. equals and hashCode cover all ten fields.
 */
package com.vk.im.engine.models.groups

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.AttachRules
import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.utils.CollectionUtils

/**
 * Описание сообщества
 */
class Group(

    override val id: Int = 0,

    /**
     * Название сообщества
     */
    val title: String = "",

    /**
     * Короткое название сообщества
     */
    val domain: String = "",

    /**
     * Аватары сообщества разных размеров
     */
    val avatar: ImageList = ImageList(),

    /**
     * Тип сообщества - группа/публичная страница/...
     */
    val type: GroupType = GroupType.GROUP,

    /**
     * Признак того, что это проверенное сообщество
     */
    val isVerified: Boolean = false,

    /**
     * Признак того, что сообщество может получать сообщения
     */
    val isMsgReceiveEnabled: Boolean = false,

    /**
     * Время синхронизации
     */
    val syncTime: Long = 0L,

    /**
     * Статус оналйн сообщества
     */
    val onlineStatus: OnlineStatus = OnlineStatus.NONE,

    val answerMinutes: Int = 0

) : Serializer.StreamParcelableAdapter(), AttachRules {

    /**
     * Copies every field one by one, so the new Group points to the same ImageList instance as
     * copyFrom rather than to a duplicate.
     */
    constructor(copyFrom: Group) : this(
        id = copyFrom.id,
        title = copyFrom.title,
        domain = copyFrom.domain,
        avatar = copyFrom.avatar,
        type = copyFrom.type,
        isVerified = copyFrom.isVerified,
        isMsgReceiveEnabled = copyFrom.isMsgReceiveEnabled,
        syncTime = copyFrom.syncTime,
        onlineStatus = copyFrom.onlineStatus,
        answerMinutes = copyFrom.answerMinutes
    )

    /**
     * Each parameter defaults to the current value, so copy(title = "x") changes only the title
     * and keeps the rest, including the same avatar instance.
     */
    fun copy(
        id: Int = this.id,
        title: String = this.title,
        domain: String = this.domain,
        avatar: ImageList = this.avatar,
        type: GroupType = this.type,
        isVerified: Boolean = this.isVerified,
        isMsgReceiveEnabled: Boolean = this.isMsgReceiveEnabled,
        syncTime: Long = this.syncTime,
        onlineStatus: OnlineStatus = this.onlineStatus,
        answerMinutes: Int = this.answerMinutes
    ): Group = Group(
        id, title, domain, avatar, type, isVerified, isMsgReceiveEnabled, syncTime, onlineStatus, answerMinutes
    )

    fun hasAvatar(): Boolean = avatar.isNotEmpty

    /**
     * Picks an avatar image for the requested pixel size through CollectionUtils.findImage. The
     * result is nullable, so callers have to handle a missing image.
     */
    fun getAvatarImage(widthPx: Int, heightPx: Int): Image? {
        return CollectionUtils.findImage(avatar, widthPx, heightPx)
    }

    /**
     * Field order here is the wire format: type and onlineStatus go out as ints. The private
     * Serializer constructor must read the same fields in the same order, so a new field has to be
     * added in the same position in both places.
     */
    override fun serializeTo(serializer: Serializer) {
        serializer.writeInt(id)
        serializer.writeString(title)
        serializer.writeString(domain)
        serializer.writeStreamParcelable(avatar)
        serializer.writeInt(type.toInt())
        serializer.writeBoolean(isVerified)
        serializer.writeBoolean(isMsgReceiveEnabled)
        serializer.writeLong(syncTime)
        serializer.writeInt(onlineStatus.toInt())
        serializer.writeInt(answerMinutes)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Group) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (domain != other.domain) return false
        if (avatar != other.avatar) return false
        if (type != other.type) return false
        if (isVerified != other.isVerified) return false
        if (isMsgReceiveEnabled != other.isMsgReceiveEnabled) return false
        if (syncTime != other.syncTime) return false
        if (onlineStatus != other.onlineStatus) return false
        if (answerMinutes != other.answerMinutes) return false

        return true
    }

    /**
     * Uses the 31-multiplier pattern over all fields, in the order equals checks them. Booleans
     * add 1 or 0 and syncTime uses the Long hash; for example, id 1 becomes 31 before title's hash
     * is added.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + title.hashCode()
        result = 31 * result + domain.hashCode()
        result = 31 * result + avatar.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + (if (isVerified) 1 else 0)
        result = 31 * result + (if (isMsgReceiveEnabled) 1 else 0)
        result = 31 * result + syncTime.hashCode()
        result = 31 * result + onlineStatus.hashCode()
        result = 31 * result + answerMinutes

        return result
    }

    override fun toString(): String {
        return "Group(id=$id, title=$title, domain=$domain, avatar=$avatar, type=$type, " +
            "isVerified=$isVerified, isMsgReceiveEnabled=$isMsgReceiveEnabled, syncTime=$syncTime, " +
            "onlineStatus=$onlineStatus, answerMinutes=$answerMinutes)"
    }

    /**
     * Rebuilds the enums with GroupType.fromInt and OnlineStatus.fromInt. A null title, domain or
     * avatar in the stream makes the !! throw.
     */
    private constructor(s: Serializer) : this(
        id = s.readInt(),
        title = s.readString()!!,
        domain = s.readString()!!,
        avatar = s.readStreamParcelable(ImageList::class.java.classLoader)!!,
        type = GroupType.fromInt(s.readInt()),
        isVerified = s.readBoolean(),
        isMsgReceiveEnabled = s.readBoolean(),
        syncTime = s.readLong(),
        onlineStatus = OnlineStatus.fromInt(s.readInt()),
        answerMinutes = s.readInt()
    )

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<Group> = object : Serializer.Creator<Group> {
            override fun createFromSerializer(serializer: Serializer): Group = Group(serializer)

            override fun newArray(size: Int): Array<Group?> = arrayOfNulls(size)
        }
    }

}
