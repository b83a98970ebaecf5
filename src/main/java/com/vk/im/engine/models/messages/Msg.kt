/*
 * Base type for stored messages, holding ids, timestamp, sender, flags, sync state and an ordering
 * weight. serializeTo is final: it writes the common fields and then calls writeExtra. readFrom
 * reads the same fields in the same order and then calls readExtra. Subclasses therefore append
 * their own data by overriding both hooks in matching order. copyFrom is the protected helper that
 * subclass copy constructors call. compareTo orders messages by weight alone, while equals covers
 * every common field.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.AttachRules
import com.vk.im.engine.models.HasStatus
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Timestamped
import com.vk.im.engine.models.Weight

abstract class Msg : Serializer.StreamParcelableAdapter(), MemberOwner, Timestamped, HasStatus, Comparable<Msg> {
    final override var localId = 0

    /**
     * The local id
     */
    val id: Int get() = localId
    /**
     * An Int here, unlike the Long vkId of FwdMsg.
     */
    var vkId = 0
    var dialogId = 0
    var cnvMsgId = 0
    var randomId = 0
    var time: Long = 0L
    final override var from = Member()

    var isIncoming = false
    var isImportant = false
    var isHidden = false
    var isEdited = false

    fun isOutgoing(): Boolean = !isIncoming
    /**
     * Zero means not sent and only a positive id means sent. A negative vkId passes neither check,
     * but hasVkId returns true for it.
     */
    fun isNotSent(): Boolean = vkId == 0
    fun isSent(): Boolean = vkId > 0
    fun isSyncing(): Boolean = syncState == MsgSyncState.IN_PROGRESS
    fun hasVkId(): Boolean = vkId != 0
    /**
     * Tests the same condition as isSyncing.
     */
    fun isSyncInProgress(): Boolean = syncState == MsgSyncState.IN_PROGRESS
    /**
     * Both ERROR and REJECTED count as failed.
     */
    fun isSyncFailed(): Boolean = syncState == MsgSyncState.ERROR || syncState == MsgSyncState.REJECTED
    fun isSyncDone(): Boolean = syncState == MsgSyncState.DONE

    var phaseId = 0
    var syncState = MsgSyncState.NONE
    var weight = Weight.minimum()

    final override val memberType: MemberType get() = MemberOwner.MsgFlags.getMemberType(this)
    final override val memberId: Int get() = MemberOwner.MsgFlags.getMemberId(this)

    final override fun matchesMember(member: Member): Boolean {
        return MemberOwner.MsgFlags.matchesMember(this, member)
    }

    /**
     * No-op hook called last by readFrom. Subclasses with extra fields read them here in the order
     * writeExtra writes them.
     */
    open fun readExtra(s: Serializer) = Unit

    abstract fun copy(): Msg

    /**
     * Copies every common field. from and weight are assigned as references, so the source and the
     * copy share the same Member and Weight objects.
     */
    protected open fun copyFrom(msg: Msg) {
        localId = msg.localId
        vkId = msg.vkId
        dialogId = msg.dialogId
        cnvMsgId = msg.cnvMsgId
        randomId = msg.randomId
        time = msg.time
        from = msg.from
        isIncoming = msg.isIncoming
        isImportant = msg.isImportant
        isHidden = msg.isHidden
        isEdited = msg.isEdited
        syncState = msg.syncState
        weight = msg.weight
        phaseId = msg.phaseId
    }

    /**
     * Meant to be called on a freshly built instance, usually from a subclass's stream
     * constructor. Reads mirror serializeTo: ints, the time, the member, four booleans, then
     * syncState from its int value and weight from its long value. The !! throws if the member is
     * null.
     */
    fun readFrom(s: Serializer) {
        localId = s.readInt()
        vkId = s.readInt()
        dialogId = s.readInt()
        cnvMsgId = s.readInt()
        randomId = s.readInt()
        time = s.readLong()
        from = s.readStreamParcelable<Member>(Member::class.java.classLoader)!!
        isIncoming = s.readBoolean()
        isImportant = s.readBoolean()
        isHidden = s.readBoolean()
        isEdited = s.readBoolean()
        syncState = MsgSyncState.fromValue(s.readInt())
        weight = Weight(s.readLong())
        phaseId = s.readInt()
        readExtra(s)
    }

    /**
     * Final so that subclasses cannot reorder the common prefix. They can only append data through
     * writeExtra.
     */
    final override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(vkId)
        s.writeInt(dialogId)
        s.writeInt(cnvMsgId)
        s.writeInt(randomId)
        s.writeLong(time)
        s.writeStreamParcelable(from)
        s.writeBoolean(isIncoming)
        s.writeBoolean(isImportant)
        s.writeBoolean(isHidden)
        s.writeBoolean(isEdited)
        s.writeInt(syncState.value)
        s.writeLong(weight.value)
        s.writeInt(phaseId)
        writeExtra(s)
    }

    open fun writeExtra(s: Serializer) = Unit

    /**
     * Only the weight decides order, so two messages with equal weights compare as 0 even when
     * equals returns false.
     */
    override fun compareTo(other: Msg): Int {
        return weight.compareValue(other.weight)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Msg) return false

        if (localId != other.localId) return false
        if (vkId != other.vkId) return false
        if (dialogId != other.dialogId) return false
        if (cnvMsgId != other.cnvMsgId) return false
        if (randomId != other.randomId) return false
        if (time != other.time) return false
        if (from != other.from) return false
        if (isIncoming != other.isIncoming) return false
        if (isImportant != other.isImportant) return false
        if (isHidden != other.isHidden) return false
        if (isEdited != other.isEdited) return false
        if (syncState != other.syncState) return false
        if (weight != other.weight) return false
        if (phaseId != other.phaseId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localId.hashCode()
        result = 31 * result + vkId.hashCode()
        result = 31 * result + dialogId.hashCode()
        result = 31 * result + cnvMsgId.hashCode()
        result = 31 * result + randomId.hashCode()
        result = 31 * result + time.hashCode()
        result = 31 * result + from.hashCode()
        result = 31 * result + isIncoming.hashCode()
        result = 31 * result + isImportant.hashCode()
        result = 31 * result + isHidden.hashCode()
        result = 31 * result + isEdited.hashCode()
        result = 31 * result + syncState.hashCode()
        result = 31 * result + weight.hashCode()
        result = 31 * result + phaseId.hashCode()
        return result
    }

    override fun toString(): String {
        return "Msg(localId=$localId, weight=${weight.value}, vkId=$vkId, cnvMsgId=$cnvMsgId, syncState=$syncState, weight=$weight, time=$time, phaseId=$phaseId, dialogId=$dialogId, randomId=$randomId, from=$from, isIncoming=$isIncoming, isImportant=$isImportant, isHidden=$isHidden, isEdited=$isEdited)"
    }

    /**
     * The check is delegated entirely to AttachRules.UserInfoHelper with this message.
     */
    final override fun isStatusSet(): Boolean {
        return AttachRules.UserInfoHelper.hasStatus(this)
    }

    companion object
}
