/*
 * Wraps a list of forwarded messages as an attachment. Only that list is serialized, compared and
 * hashed. After a round trip through CREATOR, localId, syncState and ownerId hold their declared
 * defaults, and they never affect equality.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.messages.FwdMsg

/**
 * Этот класс испольузем для хранения вложений FwdMsgs
 */
class AttachFakeFwd(val fwdMsgs: List<FwdMsg> = emptyList()) : Attach {

    override var localId = -1
    override var syncState = AttachSyncState.DONE
    override var ownerId = -1

    /**
     * Reads back the list serializeTo wrote, using FwdMsg's class loader; a null list from the
     * stream throws through !!.
     */
    private constructor(s: Serializer) : this(s.readArrayList<FwdMsg>(FwdMsg::class.java.classLoader)!!)

    override val summary: String
        get() = ""

    override fun serializeTo(s: Serializer) {
        s.writeList(fwdMsgs)
    }

    override fun describeContents() = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttachFakeFwd) return false
        if (fwdMsgs != other.fwdMsgs) return false
        return true
    }

    override fun hashCode(): Int {
        return fwdMsgs.hashCode()
    }

    override fun toString(): String {
        return "AttachFakeFwd(fwdMsgs=$fwdMsgs)"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachFakeFwd> = object : Serializer.Creator<AttachFakeFwd> {
            override fun createFromSerializer(s: Serializer) = AttachFakeFwd(s)
            override fun newArray(size: Int) = arrayOfNulls<AttachFakeFwd>(size)
        }
    }
}
