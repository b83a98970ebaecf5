/*
 * Holds a money transfer attachment as plain mutable fields and moves it through the Serializer
 * stream. CREATOR hands a Serializer to the private constructor, which reads the fields in exactly
 * the order serializeTo writes them. The copy constructor, equals and hashCode all cover the same
 * set of fields. None of them touch ownerId, which is fixed at 0 and never stored.
 */
package com.vk.im.engine.models.attaches

import android.os.Parcel
import com.vk.core.serialize.Serializer

/**
 * Перевод денег
 */
class AttachMoneyTransfer : Attach {

    /**
     * The Serializer machinery uses this factory to rebuild instances and to allocate typed arrays
     * of null slots.
     */
    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<AttachMoneyTransfer> {
            override fun createFromSerializer(s: Serializer): AttachMoneyTransfer {
                return AttachMoneyTransfer(s)
            }

            override fun newArray(size: Int): Array<AttachMoneyTransfer?> {
                return kotlin.arrayOfNulls(size)
            }
        }
    }

    override var localId: Int = 0
    override var syncState: AttachSyncState = AttachSyncState.DONE
    /**
     * Fixed at 0; it is neither serialized nor copied, so every instance reports 0.
     */
    override val ownerId: Int = 0

    var id: Int = 0
    var amount: Int = 0
    var currency: Int = 0
    var status: Int = 0
    var date: Long = 0
    var title: String = ""
    var comment: String = ""
    var note: String = ""

    constructor()

    /**
     * Copies field by field; the strings are immutable, so sharing them with the source still
     * gives an independent copy.
     */
    constructor(t: AttachMoneyTransfer) {
        localId = t.localId
        syncState = t.syncState
        id = t.id
        amount = t.amount
        currency = t.currency
        status = t.status
        date = t.date
        title = t.title
        comment = t.comment
        note = t.note
    }

    /**
     * Reads in the same order serializeTo writes: localId, syncState, id, amount, currency,
     * status, date as a long, then title, comment and note. The !! makes a null string in the
     * stream throw instead of yielding an empty field.
     */
    private constructor(s: Serializer) {
        localId = s.readInt()
        syncState = AttachSyncState.fromInt(s.readInt())
        id = s.readInt()
        amount = s.readInt()
        currency = s.readInt()
        status = s.readInt()
        date = s.readLong()
        title = s.readString()!!
        comment = s.readString()!!
        note = s.readString()!!
    }

    /**
     * This attachment type has no link, so url is always empty.
     */
    override val url: String get() {
        return ""
    }

    override fun serializeTo(s: Serializer) {
        s.writeInt(localId)
        s.writeInt(syncState.toInt())
        s.writeInt(id)
        s.writeInt(amount)
        s.writeInt(currency)
        s.writeInt(status)
        s.writeLong(date)
        s.writeString(title)
        s.writeString(comment)
        s.writeString(note)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AttachMoneyTransfer

        if (localId != other.localId) return false
        if (syncState != other.syncState) return false
        if (id != other.id) return false
        if (amount != other.amount) return false
        if (currency != other.currency) return false
        if (status != other.status) return false
        if (date != other.date) return false
        if (title != other.title) return false
        if (comment != other.comment) return false
        if (note != other.note) return false

        return true
    }

    /**
     * Mixes, with multiplier 31, the same fields that equals compares, so equal objects hash
     * equally; date goes through Long.hashCode.
     */
    override fun hashCode(): Int {
        var result = localId
        result = 31 * result + syncState.hashCode()
        result = 31 * result + id
        result = 31 * result + amount
        result = 31 * result + currency
        result = 31 * result + status
        result = 31 * result + date.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + comment.hashCode()
        result = 31 * result + note.hashCode()
        return result
    }

    /**
     * Leaves amount, currency and the three text fields out of the text.
     */
    override fun toString(): String {
        return "AttachMoneyTransfer(localId=$localId, syncState=$syncState, id=$id, status=$status, date=$date)"
    }

    /**
     * Parcel writing is handed to the shared Attach.ParcelHelper instead of being done field by
     * field here.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        Attach.ParcelHelper.writeToParcel(this, dest, flags)
    }
}
