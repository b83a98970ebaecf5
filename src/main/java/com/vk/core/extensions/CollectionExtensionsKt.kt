/*
 * Collection helpers for hashing and comparing lists, joining to a string, copying, conditional
 * add and remove, and comparing map keys.
 */
package com.vk.core.extensions

import android.support.v4.util.ArrayMap
import android.support.v4.util.ArraySet

/**
 * Each thread gets its own StringBuilder for join to reuse, and join resets its length before each
 * use.
 */
private val builderCache = object : ThreadLocal<StringBuilder>() {
    public override fun initialValue(): StringBuilder {
        return StringBuilder()
    }
}

/**
 * Same recurrence as List.hashCode, except null elements add nothing: [a, null] hashes to 31 +
 * a.hashCode(), the same as [a]. A null list hashes to 0.
 */
fun <E> hashList(list: ArrayList<E>?): Int {
    if (list == null) return 0
    var result = 1
    val size = list.size
    for (i in 0..size - 1) {
        val element = list[i]
        // null elements are skipped entirely
        if (element != null)
            result = 31 * result + element.hashCode()
    }
    return result
}


fun <E> join(collection: Collection<E>, separator: String): String {
    if (collection.isEmpty()) return ""
    val builder = builderCache.get()
    builder.setLength(0)
    for (element in collection) {
        if (element is Int)
            builder.append(element.toInt())
        else if (element is Long)
            builder.append(element.toLong())
        else
            builder.append(element)
        builder.append(separator)
    }
    // Drops the separator left after the last element, so [1, 2] with ", " becomes "1, 2". The
    // empty case returned earlier, so a separator is always there to remove.
    builder.setLength(builder.length - separator.length)
    return builder.toString()
}

fun <E> copyList(list: List<E>): List<E> {
    val copy = ArrayList<E>(list.size)
    copy.addAll(list)
    return copy
}

/**
 * If two elements produce the same key, the later one replaces the earlier one.
 */
inline fun <T> Collection<T>.associateByKey(keySelector: (T) -> Int): Map<Int, T> {
    val result = ArrayMap<Int, T>(size)
    for (element in this) {
        result.put(keySelector(element), element)
    }
    return result
}

fun <T> copySet(set: Set<T>): MutableSet<T> {
    val copy = ArraySet<T>(set.size)
    copy.addAll(set)
    return copy
}

fun <E> MutableCollection<E>.addIf(element: E, condition: Boolean) {
    if (condition) add(element)
}

fun <E> MutableCollection<E>.replaceAll(collection: Collection<E>) {
    clear()
    addAll(collection)
}

fun <E> MutableCollection<E>.addAllIf(collection: Collection<E>, condition: Boolean) {
    if (condition) addAll(collection)
}

fun <K, V> MutableMap<K, V>.retainKeys(keys: Collection<K>) {
    // Removes through the entry iterator so the map can change while it is being walked.
    val iterator = entries.iterator()
    while (iterator.hasNext()) {
        val entry = iterator.next()
        if (!keys.contains(entry.key)) iterator.remove()
    }
}

fun <E> listsEqual(a: ArrayList<E>?, b: ArrayList<E>?): Boolean {
    // Kotlin == calls equals, so two nulls or two lists with equal elements return here.
    if (a == b) return true
    if (a == null || b == null) return false
    val size = a.size

    if (b.size != size) return false

    for (i in 0..size - 1) {
        if (a[i] != b[i]) return false
    }
    return true
}

/**
 * Equal sizes plus every key of a found in b means the key sets match. Values are never compared.
 */
fun <K, V> sameKeys(a: Map<K, V>, b: Map<K, V>): Boolean {
    if (a.size != b.size) return false
    for (entry in a)
        if (!b.containsKey(entry.key))
            return false
    return true
}

/**
 * Returns the keys of subtract that are missing from all: keys {1, 2} with subtract [2, 3] give
 * {3}.
 */
fun <K, V> subtractKeys(all: Map<K, V>, subtract: Collection<K>): Set<K> {
    val result = ArraySet<K>(subtract)
    result.removeAll(all.keys)
    return result
}

fun <E> MutableCollection<E>.removeIf(element: E, condition: Boolean) {
    if (condition) remove(element)
}

fun <T> Collection<T>.containsAny(collection: Collection<T>): Boolean {
    for (element in collection)
        if (contains(element)) return true
    return false
}
