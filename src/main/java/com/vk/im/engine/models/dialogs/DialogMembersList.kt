/*
 * Wraps a private ArrayList of dialog members, copied from the given collection at construction,
 * which can be sorted in place, copied out or iterated.
 */
package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.Member

/**
 * Список участников
 */
class DialogMembersList(
    collection: Collection<DialogMember>
) : Iterable<DialogMember> {

    constructor(vararg members: DialogMember) : this(members.asList())

    private val items = ArrayList<DialogMember>()

    val size: Int
        get() = items.size

    init {
        items += collection
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DialogMembersList) return false
        if (items != other.items) return false
        return true
    }

    override fun hashCode(): Int {
        return items.hashCode()
    }

    override fun toString(): String {
        return "DialogMembersList(list=$items)"
    }

    /**
     * Reorders the list in place with MemberComparator. Since equals compares items in order, two
     * lists with the same members can stop being equal after sorting.
     */
    fun sortFor(member: Member) {
        items.sortWith(MemberComparator(member))
    }

    fun copyItems(): List<DialogMember> = items.toList()

    override fun iterator(): Iterator<DialogMember> = items.listIterator()
}
