/*
 * Extensions that treat SparseArray and its primitive variants like maps and collections: bulk
 * copying, merging, key checks, and values as lists, iterables or a read-only collection. Helpers
 * that read by index from 0 to size - 1 visit entries in ascending key order, which SparseArray
 * keeps.
 */
@file:JvmName("SparseArrayExtensionsKt")

package com.vk.core.extensions

import android.support.v4.util.ArraySet
import android.util.LongSparseArray
import android.util.SparseArray
import android.util.SparseIntArray
import android.util.SparseLongArray

/**
 * A single shared instance that emptySparseArray casts to any element type.
 */
private val emptySparseArray: SparseArray<Any> = EmptySparseArray<Any>()

@Suppress("UNCHECKED_CAST")
fun <T> emptySparseArray(): SparseArray<T> {
    return emptySparseArray as SparseArray<T>
}

/**
 * Copies entries in index order, so a key already in the receiver takes the argument's value.
 * Returns the receiver for chaining.
 */
fun <T> SparseArray<T>.putAll(sparseArray: SparseArray<T>) : SparseArray<T> {
    val size = sparseArray.size()
    for (i in 0..size - 1)
        put(sparseArray.keyAt(i), sparseArray.valueAt(i))
    return this
}

fun <T> LongSparseArray<T>.putLongKey(key: Long, value: T) {
    put(key, value)
}

fun <T> SparseArray<T>.putObject(key: Int, value: T) {
    put(key, value)
}

fun SparseIntArray.putIntValue(key: Int, value: Int) {
    put(key, value)
}

fun SparseIntArray.putAllInts(sparseArray: SparseIntArray) {
    val size = sparseArray.size()
    for (i in 0..size - 1)
        put(sparseArray.keyAt(i), sparseArray.valueAt(i))
}

fun SparseLongArray.putLongValue(key : Int, value : Long) {
    put(key, value)
}

val <V> SparseArray<V>.isEmpty: Boolean
    get() = size() == 0

fun SparseArray<*>.containsKey(key: Int): Boolean {
    return indexOfKey(key) >= 0
}

/**
 * Builds a new array and leaves both inputs unchanged. On a shared key the value from another wins
 * because it is copied second: {1: a} merged with {1: b} gives {1: b}.
 */
fun <T> SparseArray<T>.merge(another: SparseArray<T>): SparseArray<T> {
    val merged = SparseArray<T>(size() + another.size())
    merged.putAll(this)
    merged.putAll(another)
    return merged
}

val <V> SparseArray<V>.isNotEmpty: Boolean
    get() = size() > 0

fun SparseArray<*>.notContainsKey(key : Int): Boolean {
    return !containsKey(key)
}

/**
 * Reads values by index, unlike toList, which goes through SparseArrayIterator.
 */
fun <V> SparseArray<V>.valuesList(): List<V> {
    val newList = ArrayList<V>(size())
    for (i in 0..size() - 1)
        newList.add(valueAt(i))
    return newList
}

fun <V> SparseArray<V>.toList() : List<V> {
    return asIterable().toList()
}

fun <V> SparseArray<V>.asIterable() : Iterable<V> {
    return object : Iterable<V> {
        override fun iterator(): Iterator<V> {
            return sparseIterator()
        }
    }
}

fun <V> SparseArray<V>.sparseIterator() : Iterator<V> {
    return SparseArrayIterator(this)
}

/**
 * A live view rather than a copy: size, contains and iteration read the SparseArray at the moment
 * of the call.
 */
fun <V> SparseArray<V>.asCollection() : Collection<V> {
    return object : AbstractCollection<V>() {
        override fun contains(element: V): Boolean {
            // Linear scan through the iterator, comparing with equals.
            return this@asCollection.asIterable().contains(element)
        }

        override fun containsAll(elements: Collection<V>): Boolean {
            // An empty argument is contained trivially and returns true.
            if (!elements.isEmpty())
                for (element in elements)
                    if (!contains(element))
                        return false
            return true
        }

        override val size: Int
            get() = this@asCollection.size()

        override fun isEmpty(): Boolean {
            return this@asCollection.size() == 0
        }

        override fun iterator(): Iterator<V> {
            return this@asCollection.asIterable().iterator()
        }
    }
}

/**
 * Builds a new ArraySet, so later changes to the array are not reflected in it.
 */
fun SparseArray<*>.keySet(): Set<Int> {
    val keySet = ArraySet<Int>()
    val size = size()
    for (i in 0..size - 1)
        keySet.add(keyAt(i))
    return keySet
}
