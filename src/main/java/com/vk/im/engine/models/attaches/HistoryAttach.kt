/*
 * Pairs an attachment with the id of the message it belongs to, and derives an id for the pair
 * once, at construction. It serializes as the message id followed by the attach as a parcelable,
 * and equality uses only those two values.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.AttachRules

class HistoryAttach(val msgVkId: Int, val attach: Attach) : Serializer.StreamParcelableAdapter(), AttachRules {
    /**
     * Set once when the object is built, so later changes to the attach, such as a link whose
     * fields change its hash, do not update it.
     */
    override val id: Int

    /**
     * AttachWithId is checked first, so an attach matching both types takes its own id; any other
     * attach gets 0.
     */
    init {
        // Links have no id of their own, so their hash stands in for it
        id = when (attach) {
            is AttachWithId -> attach.id
            is AttachLink -> attach.hashCode()
            else -> 0
        }
    }

    /**
     * Called without arguments, the copy shares the same attach object rather than copying it.
     */
    fun copy(msgVkId: Int = this.msgVkId, attach: Attach = this.attach) = HistoryAttach(msgVkId, attach)

    /**
     * Reads msgVkId and then the attach, matching serializeTo; the attach class is resolved with
     * the class loader of Attach, and a null attach throws through !!.
     */
    constructor(s: Serializer) : this(
        s.readInt(),
        s.readParcelable<Attach>(Attach::class.java.classLoader)!!
    )

    override fun serializeTo(s: Serializer) {
        s.writeInt(msgVkId)
        s.writeParcelable(attach)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false

        val that = o as HistoryAttach?

        return if (msgVkId != that!!.msgVkId) false else attach == that.attach
    }

    override fun hashCode(): Int {
        var result = msgVkId.hashCode()
        result = 31 * result + attach.hashCode()
        return result
    }

    override fun toString(): String {
        return "HistoryAttach(msgVkId=$msgVkId, attach=$attach)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<HistoryAttach> = object : Serializer.Creator<HistoryAttach> {
            override fun createFromSerializer(s: Serializer): HistoryAttach {
                return HistoryAttach(s)
            }

            override fun newArray(size: Int): Array<HistoryAttach?> {
                return arrayOfNulls(size)
            }
        }

        // Copies the given entry with the message id and attach passed
        @JvmStatic
        fun copyWithAttach(
            attach: HistoryAttach,
            msgVkId: Int,
            attachNew: Attach,
            id: Int
        ): HistoryAttach {
            // The returned entry's id is derived again from attachNew in init.
            return HistoryAttach(msgVkId, attachNew)
        }
    }
}
