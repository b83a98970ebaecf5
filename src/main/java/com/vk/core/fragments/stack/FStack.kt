/*
 * Holds one navigation stack: a fixed head entry plus a last-in-first-out list of entries, written
 * to and read back from a Serializer. push, pop and peek all work at the end of the list, and
 * isEmpty and size count only the list, never the head.
 */
package com.vk.core.fragments.stack

import com.vk.core.fragments.FragmentEntry
import com.vk.core.serialize.Serializer
import java.util.LinkedList

class FStack private constructor(
    val head: FragmentEntry?,
    private val entries: LinkedList<FragmentEntry>

) : Serializer.StreamParcelableAdapter() {
    constructor(head: FragmentEntry?) : this(head, LinkedList<FragmentEntry>())

    fun push(entry: FragmentEntry) {
        entries.add(entry)
    }

    override fun serializeTo(s: Serializer) {
        // CREATOR reads the head first and then the list, so this order must stay in step with it.
        s.writeParcelable(head)
        s.writeStreamParcelableList(entries)
    }

    fun copyInto(list: LinkedList<FragmentEntry>): Boolean
            = list.addAll(entries)

    fun pop(): FragmentEntry? {
        if (entries.isEmpty()) {
            return null
        }
        return entries.removeLast()
    }

    /**
     * Removes only the first equal entry; returns false when none matches.
     */
    fun remove(entry: FragmentEntry): Boolean
            = entries.remove(entry)

    fun peek(): FragmentEntry {
        // Unlike pop, throws NoSuchElementException on an empty stack.
        return entries.last()
    }

    fun isEmpty(): Boolean {
        return entries.isEmpty()
    }

    fun size(): Int {
        return entries.size
    }

    companion object {
        @JvmField val CREATOR = object: Serializer.Creator<FStack> {
            override fun createFromSerializer(s: Serializer): FStack {
                return FStack(
                    s.readParcelable(FragmentEntry::class.java.classLoader) as FragmentEntry?,
                    LinkedList(s.readArrayList<Serializer.StreamParcelable>(FragmentEntry::class.java.classLoader) as Collection<FragmentEntry>)
                )
            }

            override fun newArray(size: Int): Array<FStack?> {
                return arrayOfNulls(size)
            }
        }
    }
}
