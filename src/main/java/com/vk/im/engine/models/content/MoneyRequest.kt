package com.vk.im.engine.models.content

import android.os.Parcel
import android.os.Parcelable
import com.vk.core.serialize.Serializer

/**
 * A request for money sent in a message, to one person or to a chat
 */
interface MoneyRequest : Serializer.StreamParcelable, Parcelable {
    val id: Int
    val ownerId: Int
    val toId: Int
    val isProcessed: Boolean
    val initUrl: String
    val amount: Amount
    val isCompleted: Boolean

    override fun writeToParcel(dest: Parcel, flags: Int) {
        serializeTo(Serializer.of(dest))
    }

    /**
     * A sum of money, its text as shown and its currency
     */
    data class Amount(
        val amount: Long = 0L,
        val text: String = "",
        val currency: String = "RUB"
    ) : Serializer.StreamParcelableAdapter() {

        private constructor(s: Serializer) : this(s.readLong(), s.readString()!!, s.readString()!!)

        override fun serializeTo(s: Serializer) {
            s.writeLong(amount)
            s.writeString(text)
            s.writeString(currency)
        }

        companion object {
            @JvmField
            val CREATOR = object : Serializer.Creator<Amount> {
                override fun createFromSerializer(s: Serializer) = Amount(s)
                override fun newArray(size: Int) = arrayOfNulls<Amount>(size)
            }
        }
    }
}
