/*
 * Holds an unsent message as a timestamp, body text, attachments and the local ids of forwarded
 * messages, and writes these to a Serializer stream and reads them back in one fixed order. A
 * draft is built with defaults, from any MessageAttaches source, or by CREATOR from a stream.
 */
package com.vk.im.engine.models.messages

import com.vk.core.network.ServerTimeDiff
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.attaches.Attach

class DraftMsg(
        val time: Long = 0,
        val body: String = "",
        val attachList: List<Attach> = emptyList(),
        val fwdList: List<Int> = emptyList()
) : Serializer.StreamParcelable {

    /**
     * Reads the fields in the order serializeTo writes them: time, body, attaches, forwarded ids.
     * Changing one side without the other misaligns the stream. The !! assertions throw if the
     * stream yields null for the body or either list.
     */
    private constructor(s: Serializer) : this(
            time = s.readLong(),
            body = s.readString()!!,
            attachList = s.readArrayList(Attach::class.java.classLoader)!!,
            fwdList = s.readIntArrayList()!!.toList()
    )

    /**
     * The time is the current server-adjusted clock, and each forwarded message is reduced to its
     * localId, so forwards with localId 5 and 9 are stored as [5, 9].
     */
    constructor(msg: MessageAttaches) : this(
            time = ServerTimeDiff.serverTime,
            body = msg.text,
            attachList = msg.getAttachList(),
            fwdList = msg.getForwardMsgs().map { fwdMsg -> fwdMsg.localId }
    )

    override fun serializeTo(s: Serializer) {
        s.writeLong(time)
        s.writeString(body)
        s.writeStreamParcelableList(attachList)
        s.writeIntList(fwdList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Value equality over all four fields, with lists compared element by element in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DraftMsg) return false
        if (time != other.time) return false
        if (body != other.body) return false
        if (attachList != other.attachList) return false
        if (fwdList != other.fwdList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + body.hashCode()
        result = 31 * result + attachList.hashCode()
        result = 31 * result + fwdList.hashCode()
        return result
    }

    override fun toString(): String {
        return "DraftMsg(time=$time, body='$body', attachList=$attachList, fwdList=$fwdList)"
    }

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR = object : Serializer.Creator<DraftMsg> {
            override fun createFromSerializer(s: Serializer): DraftMsg = DraftMsg(s)
            override fun newArray(size: Int) = arrayOfNulls<DraftMsg>(size)
        }

        /**
         * Shared instance holding only defaults: time 0, empty body, no attaches and no forwards.
         */
        val EMPTY = DraftMsg()
    }
}
