package com.vk.im.engine.utils.collection

import android.util.SparseArray

// == IntList ==

/**
 * Возвращает пустую коллекцию [IntList].
 */
fun emptyIntList(): IntList = IntCollectionUtils.emptyList()

/**
 * Преобразовывает коллекцию чисел в [IntList]
 */
fun <N : Number> Collection<N>.intListFromCollection(): IntList {
    // Delegates to IntCollectionUtils; the result is an IntList whatever the element type N is.
    return IntCollectionUtils.listFromCollection(this)
}

/**
 * Преобразовывает последовательность в [IntList] с помощью [transform]
 */
fun <N> Sequence<N>.intListFromSequence(transform: (item: N) -> Int): IntList {
    // The sequence is consumed once, and transform is called once per item in iteration order. An
    // empty sequence gives an empty list.
    val targetCollection = IntArrayList()
    for (item in this) {
        targetCollection.add(transform(item))
    }
    return targetCollection
}

// == IntSet ==

/**
 * Возвращает пустую коллекцию [IntSet].
 */
fun emptyIntSet(): IntSet = IntCollectionUtils.emptySet()

/**
 * Преобразовывает коллекцию чисел в [IntArraySet]
 */
fun <N : Number> Collection<N>.intSetFromCollection(): IntArraySet {
    return IntCollectionUtils.setFromCollection(this)
}

/**
 * Преобразовывает SparseArray в [IntSet] из ключей SparseArray,
 * значения не важны.
 */
fun Collection<Int>.toIntCollection(): IntSet = intSetFromCollection()

fun SparseArray<*>.intSetFromSparseArray(): IntSet {
    // Presized to size(). Keys in a SparseArray are unique, so the set ends up with exactly size()
    // elements.
    val set = IntArraySet(size())
    for (i in 0 until size()) {
        val key = keyAt(i)
        set.add(key)
    }
    return set
}
