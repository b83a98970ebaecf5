/*
 * Maps a chat money request's by-prefixed constructor values onto the MoneyRequest interface and
 * moves them through a Serializer stream for parcels. The private constructor must read the fields
 * in exactly the order serializeTo writes them, and CREATOR calls that constructor when a parcel
 * is read.
 */
package com.vk.im.engine.models.content

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.ContentIds
import com.vk.im.engine.models.Member

/**
 * A request for money sent to a chat: each of its users is asked for a share
 */
data class MoneyRequestChat(
        val jsonId: Int = 0,
        val byFromId: Int = 0,
        val byToId: Int = 0,
        val byProcessed: Boolean = false,
        val byInitUrl: String = "",
        val byAmount: MoneyRequest.Amount = MoneyRequest.Amount(),
        val byTransferredAmount: MoneyRequest.Amount = MoneyRequest.Amount(),
        val byTotalAmount: MoneyRequest.Amount = MoneyRequest.Amount(),
        val byHeldAmount: MoneyRequest.Amount = MoneyRequest.Amount(),
        val byUsersCount: Int = 0,
        val byUsers: List<Member> = emptyList(),
        val byUserSent: Boolean = false
) : MoneyRequest {
    /**
     * Each interface member forwards a constructor value; the held sum, the user count and
     * byUserSent are reached only through the data class properties.
     */
    override val id: Int get() = jsonId
    override val ownerId: Int get() = byFromId
    override val toId: Int get() = byToId
    override val isProcessed: Boolean get() = byProcessed
    override val initUrl: String get() = byInitUrl
    override val amount: MoneyRequest.Amount get() = byAmount

    /**
     * Complete once the whole sum is transferred
     */
    override val isCompleted: Boolean get() = byTotalAmount.amount > 0 && byTransferredAmount.amount >= byTotalAmount.amount

    /**
     * The users the request names
     */
    val memberIds: ContentIds
        get() = ContentIds().apply { byUsers.forEach { userIds.add(it.id) } }

    /**
     * Every !! throws a NullPointerException if a string, sum or user list was written as null,
     * and a stream written in another order misreads every later field.
     */
    private constructor(s: Serializer) : this(
            s.readInt(), s.readInt(), s.readInt(), s.readBoolean(), s.readString()!!,
            s.readStreamParcelable<MoneyRequest.Amount>(MoneyRequest.Amount::class.java.classLoader)!!,
            s.readStreamParcelable<MoneyRequest.Amount>(MoneyRequest.Amount::class.java.classLoader)!!,
            s.readStreamParcelable<MoneyRequest.Amount>(MoneyRequest.Amount::class.java.classLoader)!!,
            s.readStreamParcelable<MoneyRequest.Amount>(MoneyRequest.Amount::class.java.classLoader)!!,
            s.readInt(),
            s.readArrayList<Member>(Member::class.java.classLoader)!!,
            s.readBoolean())

    /**
     * The sums go as nested stream parcelables, in the order amount, transferred, total and held,
     * which the private constructor reads back in the same order.
     */
    override fun serializeTo(s: Serializer) = with(s) {
        writeInt(jsonId)
        writeInt(byFromId)
        writeInt(byToId)
        writeBoolean(byProcessed)
        writeString(byInitUrl)
        writeStreamParcelable(byAmount)
        writeStreamParcelable(byTransferredAmount)
        writeStreamParcelable(byTotalAmount)
        writeStreamParcelable(byHeldAmount)
        // The count is written on its own, apart from byUsers, so it need not equal byUsers.size.
        writeInt(byUsersCount)
        writeStreamParcelableList(byUsers)
        writeBoolean(byUserSent)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<MoneyRequestChat> {
            override fun createFromSerializer(s: Serializer) = MoneyRequestChat(s)
            override fun newArray(size: Int) = arrayOfNulls<MoneyRequestChat>(size)
        }
    }
}
