/*
 * Keeps an ordered list of FStacks whose first stack is the active one: push goes to it, and
 * bringToFront moves a matching stack there. A null head list makes one stack with a null head,
 * while an empty list makes none, after which push and firstStack throw NoSuchElementException.
 */
package com.vk.core.fragments.stack

import com.vk.core.fragments.FragmentEntry
import com.vk.core.serialize.Serializer
import java.util.LinkedList

class FStackGroup private constructor(
    private val stacks: LinkedList<FStack>
) : Serializer.StreamParcelableAdapter() {
    constructor(heads: List<FragmentEntry>?) : this(LinkedList<FStack>()) {
        heads?.forEach {
            stacks += FStack(it)
        } ?: stacks.add(FStack(null))
    }

    fun moveEmptyToEnd() {
        // Iterates a copy because stacks is changed inside the loop; the order among empty stacks
        // and among non-empty ones is kept, e.g. [A empty, B, C empty] becomes [B, A, C].
        val copy = ArrayList<FStack>(stacks)
        copy.forEach {
            if (it.isEmpty() && stacks.remove(it)) {
                stacks.addLast(it)
            }
        }
    }

    fun push(entry: FragmentEntry) {
        stacks.first.push(entry)
    }

    fun bringToFront(entry: FragmentEntry, criteria: (FragmentEntry?, FragmentEntry) -> Boolean) {
        // Only the first stack whose head passes criteria moves; when none matches the order stays
        // unchanged.
        stacks.find { criteria(it.head, entry) }?.also {
            if (stacks.remove(it)) {
                stacks.addFirst(it)
            }
        }
    }

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelableList(stacks)
    }

    fun copyEntries(list: LinkedList<FragmentEntry>) {
        stacks.forEach { it.copyInto(list) }
    }

    fun totalSize(): Int
            = stacks.sumBy { it.size() }

    fun removeEntry(entry: FragmentEntry) {
        stacks.forEach { it.remove(entry) }
    }

    val firstStack: FStack
        get() = stacks.first

    companion object {
        @JvmField val CREATOR = object: Serializer.Creator<FStackGroup> {
            override fun createFromSerializer(s: Serializer): FStackGroup {
                val deque = LinkedList(s.readArrayList<Serializer.StreamParcelable>(FStack::class.java.classLoader)!! as ArrayList<FStack>)
                return FStackGroup(deque)
            }

            override fun newArray(size: Int): Array<FStackGroup?> {
                return arrayOfNulls(size)
            }
        }
    }
}
