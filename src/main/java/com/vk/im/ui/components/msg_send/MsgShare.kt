/*
 * Holds a message to be shared: forwarded local ids, text, attachments and a time, plus a localId
 * and an instant flag. The first four are exposed through the MsgToSend getters. serializeTo
 * writes those shared values through the MsgToSend default and then appends localId and instant,
 * and CREATOR rebuilds an instance in that same order. equals, hashCode and toString all cover the
 * same six fields.
 */
package com.vk.im.ui.components.msg_send

import android.os.Parcel
import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.attaches.Attach

/**
 * With every default used, the share is empty: no forwards, empty text, no attaches, time 0,
 * localId 0 and not instant.
 */
class MsgShare(
        private val fwdLocalIds: List<Int> = emptyList(),
        private val body: CharSequence = "",
        private val attaches: List<Attach> = emptyList(),
        private val time: Long = 0L,
        val localId: Int = 0,
        val instant: Boolean = false
) : MsgToSend {

    override fun getText(): CharSequence = body

    override fun getAttaches(): List<Attach> = attaches

    override fun getFwdIds(): List<Int> = fwdLocalIds

    override fun getTime(): Long = time

    /**
     * CREATOR reads localId and instant as the last values, so they have to be written after the
     * fields shared through MsgToSend.
     */
    override fun serializeTo(s: Serializer) {
        MsgToSend.DefaultImpls.writeToSerializer(this, s)
        s.writeInt(localId)
        s.writeBoolean(instant)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        MsgToSend.DefaultImpls.writeToParcel(this, dest, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * Two shares are equal only when all six fields match, with the lists and text compared by
     * their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MsgShare) return false
        if (fwdLocalIds != other.fwdLocalIds) return false
        if (body != other.body) return false
        if (attaches != other.attaches) return false
        if (time != other.time) return false
        if (localId != other.localId) return false
        if (instant != other.instant) return false
        return true
    }

    /**
     * Folds the fields in the order equals compares them, multiplying by 31 at each step, so
     * shares that are equal under equals get the same hash; instant adds 1 or 0.
     */
    override fun hashCode(): Int {
        var hash = fwdLocalIds.hashCode()
        hash = hash * 31 + body.hashCode()
        hash = hash * 31 + attaches.hashCode()
        hash = hash * 31 + time.hashCode()
        hash = hash * 31 + localId
        hash = hash * 31 + (if (instant) 1 else 0)
        return hash
    }

    override fun toString(): String {
        val sb = StringBuilder("MsgShare(")
        sb.append("fwdLocalIds=").append(fwdLocalIds)
        sb.append(", body=").append(body)
        sb.append(", attaches=").append(attaches)
        sb.append(", time=").append(time)
        sb.append(", localId=").append(localId)
        sb.append(", instant=").append(instant)
        sb.append(")")
        return sb.toString()
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MsgShare> {

            // Values are read in the order MsgToSend writes them (text, attaches, fwdIds, time), then
            // localId and instant. A null list or string makes the read throw instead of returning null.
            override fun createFromSerializer(s: Serializer): MsgShare? {
                val body = s.readString()!!
                val attaches = s.readArrayList<Attach>(Attach::class.java.classLoader)!!
                // Kotlin evaluates arguments left to right, so fwdIds is read before time, localId
                // and instant, which keeps the reads in write order; toList turns the read
                // ArrayList into a List.
                return MsgShare(s.readIntArrayList()!!.toList(), body, attaches, s.readLong(), s.readInt(), s.readBoolean())
            }

            override fun newArray(size: Int): Array<MsgShare?> {
                return arrayOfNulls(size)
            }
        }
    }
}
