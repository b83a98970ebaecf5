/*
 * Models a forwarded message whose mutable fields can nest further forwarded messages, forming a
 * tree through fwdMessages. Most attach queries hand this object and a recursive flag to
 * MessageAttaches.Helper. hasAnyAttaches does its own recursion over the nested forwards.
 * Sender-related queries go to MemberOwner.MsgFlags. serializeTo writes the fields in a fixed
 * order, and the private stream constructor, reached only through CREATOR, reads them back in that
 * same order.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Timestamped
import com.vk.im.engine.models.attaches.Attach

class FwdMsg() : Serializer.StreamParcelableAdapter(), MessageAttaches, Timestamped {
    /**
     * localId is written as a long and narrowed back to Int here, while vkId stays a long. The
     * reads must follow serializeTo's order exactly, and each !! throws if the stream yields null.
     */
    private constructor(s: Serializer) : this() {
        localId = s.readLong().toInt()
        vkId = s.readLong()
        from = s.readStreamParcelable<Member>(Member::class.java.classLoader)!!
        time = s.readLong()
        text = s.readString()!!
        body = s.readString()!!
        attaches = s.readArrayList<Attach>(Attach::class.java.classLoader)!! as MutableList<Attach>
        fwdMessages = s.readArrayList<FwdMsg>(FwdMsg::class.java.classLoader)!! as MutableList<FwdMsg>
    }

    /**
     * The two lists are new ArrayList instances, so adding to the copy's attaches or forwards
     * leaves the source lists unchanged. The Attach and nested FwdMsg elements are still shared
     * between both objects.
     */
    constructor(msg: FwdMsg) : this() {
        localId = msg.localId
        vkId = msg.vkId
        from = Member(msg.from)
        time = msg.time
        text = msg.text
        body = msg.body
        attaches = ArrayList(msg.attaches)
        fwdMessages = ArrayList(msg.fwdMessages)
    }

    /**
     * Write order is localId, vkId, from, time, text, body, attaches, nested forwards. The private
     * stream constructor depends on exactly this sequence.
     */
    override fun serializeTo(s: Serializer) {
        s.writeLong(localId.toLong())
        s.writeLong(vkId)
        s.writeStreamParcelable(from)
        s.writeLong(time)
        s.writeString(text)
        s.writeString(body)
        s.writeStreamParcelableList(attaches)
        s.writeStreamParcelableList(fwdMessages)
    }

    override var localId: Int = 0
    var vkId: Long = 0
    override var from: Member = Member()
    override var text: String = ""
    var body: String = ""
    var attaches: MutableList<Attach> = mutableListOf()
    var fwdMessages: MutableList<FwdMsg> = mutableListOf()
    var time: Long = 0

    /**
     * Recomputed on every read from the current field values, so it follows later changes to from.
     */
    override val memberType: MemberType get() = MemberOwner.MsgFlags.getMemberType(this)

    override val memberId: Int get() = MemberOwner.MsgFlags.getMemberId(this)

    override fun addAttach(attach: Attach) {
        attaches.add(attach)
    }

    override fun <T : Attach> collectAttaches(attachClass: Class<T>, recursive: Boolean, toList: MutableList<T>) {
        MessageAttaches.Helper.collectAttachesOfType(this, attachClass, recursive, toList)
    }

    override fun fillAttaches(recursive: Boolean, l: MutableList<Attach>) {
        MessageAttaches.Helper.collectAllAttaches(this, recursive, l)
    }

    override fun replaceAttaches(recursive: Boolean, condition: (Attach) -> Boolean, mapper: (Attach) -> Attach) {
        MessageAttaches.Helper.replaceAttachesWhere(this, recursive, condition, mapper)
    }

    override fun hasAttachWithId(id: Int, recursive: Boolean): Boolean {
        return MessageAttaches.Helper.containsAttachId(this, id, recursive)
    }

    fun matchesType(memberType: com.vk.im.engine.models.MemberType, memberId: Int): Boolean {
        return MemberOwner.MsgFlags.matchesType(this, memberType, memberId)
    }

    override fun hasAttachOfType(attachType: Class<out Attach>, recursive: Boolean): Boolean {
        return MessageAttaches.Helper.containsAttachOfType(this, attachType, recursive)
    }

    override fun hasSingleType(recursive: Boolean): Boolean {
        return MessageAttaches.Helper.hasSingleAttachType(this, recursive)
    }

    override fun hasAnyAttaches(recursive: Boolean): Boolean {
        // Own attaches are checked first. With recursive set, the check descends into each nested
        // forward and passes true again, so the whole tree is searched. Example: a forward with no
        // attaches of its own, whose nested forward holds one attach, gives true when recursive
        // and false otherwise.
        return attaches.isNotEmpty() || (recursive && fwdMessages.any { it.hasAnyAttaches(true) })
    }

    override fun getAttachById(id: Int): Attach? {
        return MessageAttaches.Helper.findAttachById(this, id)
    }

    override fun <T : Attach> getAttachesOfType(attachClass: Class<T>, recursive: Boolean): List<T> {
        return MessageAttaches.Helper.getAttachesOfType(this, attachClass, recursive)
    }

    override fun matchesMember(member: Member): Boolean {
        return MemberOwner.MsgFlags.matchesMember(this, member)
    }

    override fun <T : Attach> getAttachOfType(attachClass: Class<T>, recursive: Boolean): T? {
        return MessageAttaches.Helper.findAttachOfType(this, attachClass)
    }

    override fun getAttachCollection(recursive: Boolean): Collection<Attach> {
        return MessageAttaches.Helper.getAttachCollection(this, recursive)
    }

    fun hasText(): Boolean {
        return MessageAttaches.Helper.hasText(this)
    }

    override val hasOwnAttaches: Boolean
        get() = MessageAttaches.Helper.hasAttaches(this)

    override val hasForwarded: Boolean
        get() = MessageAttaches.Helper.hasForwarded(this)

    /**
     * Fixed values: a forwarded message always reports itself as not important and not outgoing,
     * whatever its fields hold.
     */
    override fun isImportant(): Boolean {
        return false
    }

    override val isOut: Boolean
        get() = false

    /**
     * Any non-zero vkId counts as sent, including a negative one.
     */
    override fun isSent(): Boolean = vkId != 0L

    /**
     * Compares all eight fields. Nested forwards are compared through their own equals, so the
     * whole tree must match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FwdMsg) return false

        if (localId != other.localId) return false
        if (vkId != other.vkId) return false
        if (from != other.from) return false
        if (text != other.text) return false
        if (body != other.body) return false
        if (attaches != other.attaches) return false
        if (fwdMessages != other.fwdMessages) return false
        if (time != other.time) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localId.hashCode()
        result = 31 * result + vkId.hashCode()
        result = 31 * result + from.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + body.hashCode()
        result = 31 * result + attaches.hashCode()
        result = 31 * result + fwdMessages.hashCode()
        result = 31 * result + time.hashCode()
        return result
    }

    override fun toString(): String {
        return "FwdMsg(localId=$localId, vkId=$vkId, from=$from, attachList=$attaches, fwdList=$fwdMessages, time=$time)"
    }

    /**
     * Returns the live backing list, not a copy, so callers that add to it change this message,
     * just as addAttach does.
     */
    override fun getAttachList(): MutableList<Attach> = attaches

    /**
     * The mutable backing list is exposed under the read-only List type.
     */
    override fun getForwardMsgs(): List<FwdMsg> = fwdMessages

    override fun getMsgId(): Long = vkId

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Serializer.Creator<FwdMsg> {
            override fun createFromSerializer(s: Serializer): FwdMsg = FwdMsg(s)
            override fun newArray(size: Int) = arrayOfNulls<FwdMsg>(size)
        }
    }
}
