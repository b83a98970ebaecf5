package com.vk.im.engine.models

import android.util.SparseArray
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.User

/**
 * The users, groups and emails that a list of dialogs or messages refers to, by id
 */
class MembersInfo(
    val users: EntityIntMap<User> = EntityIntMap(),
    val groups: EntityIntMap<Group> = EntityIntMap(),
    val emails: EntityIntMap<Email> = EntityIntMap()
) : Serializer.StreamParcelableAdapter() {

    constructor(info: MembersInfo) : this(info.users.copy(), info.groups.copy(), info.emails.copy())

    /**
     * From lists of the users, emails and groups, in [MembersSimpleInfo]'s order, each by its id
     */
    constructor(users: List<User>, emails: List<Email>, groups: List<Group>) : this(
        EntityIntMap(SparseArray<User>().apply { users.forEach { put(it.id, it) } }),
        EntityIntMap(SparseArray<Group>().apply { groups.forEach { put(it.id, it) } }),
        EntityIntMap(SparseArray<Email>().apply { emails.forEach { put(it.id, it) } })
    )

    constructor(info: MembersSimpleInfo) : this(EntityIntMap(info.users), EntityIntMap(info.groups), EntityIntMap(info.emails))

    private constructor(s: Serializer) : this(
        EntityIntMap.read(s, User::class.java),
        EntityIntMap.read(s, Group::class.java),
        EntityIntMap.read(s, Email::class.java)
    )

    /**
     * Takes the entries of info into this one, info's entries winning, and returns this
     */
    fun mergeWith(info: MembersInfo): MembersInfo {
        users.mergeFrom(info.users)
        groups.mergeFrom(info.groups)
        emails.mergeFrom(info.emails)
        return this
    }

    /**
     * Replaces this one's entries with info's
     */
    fun assignFrom(info: MembersInfo) {
        users.copyFrom(info.users)
        groups.copyFrom(info.groups)
        emails.copyFrom(info.emails)
    }

    /**
     * Drops every entry, so all members are loaded again
     */
    fun invalidateAll() {
        users.clear()
        groups.clear()
        emails.clear()
    }

    fun isMissing(member: Member): Boolean = when (member.type) {
        MemberType.USER -> !users.isPresent(member.id)
        MemberType.GROUP -> !groups.isPresent(member.id)
        MemberType.EMAIL -> !emails.isPresent(member.id)
        else -> false
    }

    fun hasMissed() = users.hasMissed() || groups.hasMissed() || emails.hasMissed()

    fun hasMissing() = hasMissed()

    fun hasExpired() = users.hasExpired() || groups.hasExpired() || emails.hasExpired()

    /**
     * The ids of the members marked missed or expired, to load again
     */
    fun collectMissedExpired(): ContentIds {
        val ids = ContentIds()
        ids.userIds.addAll(users.missedAndExpiredIds)
        ids.groupIds.addAll(groups.missedAndExpiredIds)
        ids.emailIds.addAll(emails.missedAndExpiredIds)
        return ids
    }

    /**
     * The ids of the members marked missed
     */
    fun getMissed(): ContentIds {
        val ids = ContentIds()
        ids.userIds.addAll(users.missed)
        ids.groupIds.addAll(groups.missed)
        ids.emailIds.addAll(emails.missed)
        return ids
    }

    /**
     * The entities held, without their missed and expired marks
     */
    fun toSimpleInfo() = MembersSimpleInfo(users.cached, emails.cached, groups.cached)

    override fun serializeTo(s: Serializer) {
        EntityIntMap.write(users, s)
        EntityIntMap.write(groups, s)
        EntityIntMap.write(emails, s)
    }

    override fun equals(other: Any?) =
        other is MembersInfo && users == other.users && groups == other.groups && emails == other.emails

    override fun hashCode() = 31 * (31 * users.hashCode() + groups.hashCode()) + emails.hashCode()

    override fun toString() = "MembersInfo(users=$users, groups=$groups, emails=$emails)"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MembersInfo> {
            override fun createFromSerializer(s: Serializer) = MembersInfo(s)
            override fun newArray(size: Int) = arrayOfNulls<MembersInfo>(size)
        }
    }
}
