/*
 * Extends the base message with text, attachments and forwarded messages, and keeps them in step
 * across copying, equality and serialization. copyFrom takes them from another MsgFromUser,
 * readExtra and writeExtra move them in one fixed order, and equals and hashCode add them to the
 * base message's checks.
 */
package com.vk.im.engine.models.messages

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.attaches.Attach

/**
 * A message a user (or a group) wrote: its text, attachments and forwarded messages
 */
class MsgFromUser() : Msg() {
    var text: String = ""
    var attachList: MutableList<Attach> = ArrayList()
    var fwdList: MutableList<FwdMsg> = ArrayList()

    /**
     * The member the message speaks for
     */
    val user: Member get() = from

    constructor(msg: MsgFromUser) : this() {
        copyFrom(msg)
    }

    fun getForwardMsgs(): List<FwdMsg> = fwdList

    /**
     * True when any attachment is an instance of type or of a subclass of it.
     */
    fun containsAttachOfType(type: Class<out Attach>) = attachList.any { type.isInstance(it) }

    override fun copy(): Msg = MsgFromUser(this)

    override fun copyFrom(msg: Msg) {
        super.copyFrom(msg)
        if (msg is MsgFromUser) {
            text = msg.text
            // New lists are made, so adding to or removing from this message's lists leaves the
            // source's lists unchanged; the attachments and forwarded messages themselves are
            // shared.
            attachList = ArrayList(msg.attachList)
            fwdList = ArrayList(msg.fwdList)
        }
    }

    /**
     * Reads the text, attachments and forwarded messages in the order writeExtra writes them; a
     * null for any of them fails on !!.
     */
    override fun readExtra(s: Serializer) {
        text = s.readString()!!
        attachList = s.readArrayList<Attach>(Attach::class.java.classLoader)!!
        fwdList = s.readArrayList<FwdMsg>(FwdMsg::class.java.classLoader)!!
    }

    override fun writeExtra(s: Serializer) {
        s.writeString(text)
        s.writeStreamParcelableList(attachList)
        s.writeStreamParcelableList(fwdList)
    }

    override fun equals(other: Any?): Boolean =
            other is MsgFromUser && super.equals(other) && text == other.text && attachList == other.attachList && fwdList == other.fwdList

    override fun hashCode(): Int = 31 * (31 * (31 * super.hashCode() + text.hashCode()) + attachList.hashCode()) + fwdList.hashCode()

    override fun toString(): String = "MsgFromUser(${super.toString()}, text=$text, attachList=$attachList, fwdList=$fwdList)"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgFromUser> {
            override fun createFromSerializer(s: Serializer) = MsgFromUser().apply { readFrom(s) }
            override fun newArray(size: Int) = arrayOfNulls<MsgFromUser>(size)
        }
    }
}
