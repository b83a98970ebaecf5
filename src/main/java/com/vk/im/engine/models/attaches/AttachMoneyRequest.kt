/*
 * Wraps a MoneyRequest as an attachment and writes it through Serializer after localId, syncState
 * and ownerId, in the same order the private constructor reads them back. As a data class, its
 * equals, hashCode and copy come from its four constructor properties.
 */
package com.vk.im.engine.models.attaches

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.content.MoneyRequest
import com.vk.im.engine.models.content.MoneyRequestPersonal

data class AttachMoneyRequest(
    override var localId: Int = 0,
    override var syncState: AttachSyncState = AttachSyncState.DONE,
    override val ownerId: Int = 0,
    val request: MoneyRequest = MoneyRequestPersonal()
) : Attach {
    /**
     * Always empty, and not one of the data-class properties.
     */
    override val url: String
        get() = ""

    /**
     * The !! throws if the stream holds no MoneyRequest, so request is never null.
     */
    private constructor(s: Serializer) : this(
        localId = s.readInt(),
        syncState = AttachSyncState.fromInt(s.readInt()),
        ownerId = s.readInt(),
        request = s.readStreamParcelable<MoneyRequest>(MoneyRequest::class.java.classLoader)!!
    )

    /**
     * Shares the same MoneyRequest object with the source instead of copying it.
     */
    constructor(request: AttachMoneyRequest) : this(
        localId = request.localId,
        syncState = request.syncState,
        ownerId = request.ownerId,
        request = request.request
    )

    override fun serializeTo(s: Serializer) = with(s) {
        writeInt(localId)
        writeInt(syncState.toInt())
        writeInt(ownerId)
        writeStreamParcelable(request)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<AttachMoneyRequest> = object : Serializer.Creator<AttachMoneyRequest> {
            override fun createFromSerializer(s: Serializer): AttachMoneyRequest {
                return AttachMoneyRequest(s)
            }

            override fun newArray(size: Int): Array<AttachMoneyRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
