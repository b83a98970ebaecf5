/*
 * Wraps one HistoryAttach as a list item whose id, equality, hash and stream serialization all
 * come from that attach alone. serializeTo writes only the attach and CREATOR reads it back into a
 * new item, so both sides must keep this single-field layout.
 */
package com.vk.im.ui.components.attaches_history.attaches.model.simple

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.AttachRules
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.views.adapter.AttachListItem

class SimpleAttachListItem(val attach: HistoryAttach)
    : Serializer.StreamParcelableAdapter(), AttachRules, AttachListItem {

    override val id: Int
        get() = attach.id

    override fun getAttachId(): Int {
        return attach.id
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<SimpleAttachListItem> = object: Serializer.Creator<SimpleAttachListItem> {

            override fun newArray(size: Int): Array<SimpleAttachListItem?> {
                return arrayOfNulls(size)
            }

            // The !! throws a NullPointerException when the stream holds no attach in this slot.
            override fun createFromSerializer(s: Serializer): SimpleAttachListItem {
                return SimpleAttachListItem(
                    attach = s.readStreamParcelable<HistoryAttach>(HistoryAttach::class.java.classLoader)!!
                )
            }

        }

        fun of(attach: HistoryAttach) = SimpleAttachListItem(attach)

    }

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(attach)
    }

    fun isAvailable() = AttachRules.UserInfoHelper.isAvailable(attach.attach)

    /**
     * Two items are equal when their attaches are equal, which matches hashCode, so lists compare
     * items by content rather than by instance.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        other is SimpleAttachListItem -> attach == other.attach
        else -> false
    }

    override fun hashCode() = attach.hashCode()

    override fun toString() = "SimpleAttachListItem(historyAttach=$attach)"

}
