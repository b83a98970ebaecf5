/*
 * Pairs a dialog with the members info its views need and carries both through a Serializer, the
 * dialog first and then the members.
 */
package com.vk.im.engine.models.dialogs

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.MembersInfo

/**
 * A dialog with the members it refers to
 */
class DialogExt(
    var dialog: Dialog,
    val members: MembersInfo = MembersInfo()
) : Serializer.StreamParcelableAdapter() {

    /**
     * Builds a new MembersInfo from the other's but keeps the same Dialog instance, so changes
     * made to that dialog show in both.
     */
    constructor(dialogExt: DialogExt) : this(dialogExt.dialog, MembersInfo(dialogExt.members))

    constructor(dialogId: Int) : this(Dialog(dialogId))

    private constructor(s: Serializer) : this(
        s.readStreamParcelable<Dialog>(Dialog::class.java.classLoader)!!,
        s.readStreamParcelable<MembersInfo>(MembersInfo::class.java.classLoader)!!
    )

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(dialog)
        s.writeStreamParcelable(members)
    }

    /**
     * Relies on Dialog.equals, which compares only the id, weight, notification fields, chat
     * settings and read position.
     */
    override fun equals(other: Any?) = other is DialogExt && dialog == other.dialog && members == other.members

    override fun hashCode() = 31 * dialog.hashCode() + members.hashCode()

    override fun toString() = "DialogExt(dialog=$dialog, members=$members)"

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<DialogExt> {
            override fun createFromSerializer(s: Serializer) = DialogExt(s)
            override fun newArray(size: Int) = arrayOfNulls<DialogExt>(size)
        }
    }
}
