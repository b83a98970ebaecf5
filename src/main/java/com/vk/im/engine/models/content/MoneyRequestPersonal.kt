/*
 * Holds a personal money request as an immutable data class that implements MoneyRequest and can
 * be written to and rebuilt from a Serializer stream. serializeTo writes the seven constructor
 * values in a fixed order. The private Serializer constructor, reached only through CREATOR, reads
 * them back in that same order, so the two must always change together.
 */
package com.vk.im.engine.models.content

import com.vk.core.serialize.Serializer

data class MoneyRequestPersonal(
        override val id: Int = 0,
        override val ownerId: Int = 0,
        override val toId: Int = 0,
        override val isProcessed: Boolean = false,
        override val initUrl: String = "",
        override val amount: MoneyRequest.Amount = MoneyRequest.Amount(),
        val transferId: Int = 0
) : MoneyRequest {

    override var isCompleted: Boolean = false
        private set
    private val isAvailableFor: Boolean = isProcessed


    /**
     * Reads the fields in exactly the order serializeTo writes them. initUrl and amount are
     * asserted non-null, so a stream holding null in either place throws.
     */
    private constructor(s: Serializer) : this(
            id = s.readInt(),
            ownerId = s.readInt(),
            toId = s.readInt(),
            isProcessed = s.readBoolean(),
            initUrl = s.readString()!!,
            amount = s.readParcelable<MoneyRequest.Amount>(MoneyRequest.Amount::class.java.classLoader)!!,
            transferId = s.readInt()
    )

    override fun serializeTo(s: Serializer) = with(s) {
        writeInt(id)
        writeInt(ownerId)
        writeInt(toId)
        writeBoolean(isProcessed)
        writeString(initUrl)
        writeParcelable(amount)
        writeInt(transferId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MoneyRequestPersonal> {
            override fun createFromSerializer(s: Serializer): MoneyRequestPersonal {
                return MoneyRequestPersonal(s)
            }

            override fun newArray(size: Int): Array<MoneyRequestPersonal?> {
                return arrayOfNulls(size)
            }
        }
    }
}
