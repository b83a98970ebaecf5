package com.vk.im.engine.internal.storage.delegates.utils

import android.util.LruCache
import android.util.SparseArray
import com.vk.im.engine.utils.collection.IntArrayList
import com.vk.im.engine.utils.collection.IntCollection
import kotlin.reflect.KClass

/**
 * Keeps up to maxSize entities of one type in memory in front of the database: reads load the ones it misses
 * through the loader, writes go through the writer and stay in memory. No lock of its own is held over the
 * database (the LruCache keeps itself consistent): a read waiting for the database while a transaction's write
 * waits for that lock would wait for good
 */
class CacheDelegate<T : Any>(
        maxSize: Int,
        type: KClass<T>,
        private val idOf: (T) -> Int,
        private val loader: (IntCollection) -> SparseArray<T>,
        private val writer: (Collection<T>) -> Unit
) {
    private val cache = LruCache<Int, T>(maxSize)

    fun get(ids: IntCollection): SparseArray<T> {
        val result = SparseArray<T>(ids.size())
        val missed = IntArrayList()
        ids.forEach { id ->
            val item = cache.get(id)
            if (item == null) missed.add(id) else result.put(id, item)
        }
        val loaded = loader(missed)
        for (i in 0 until loaded.size()) {
            cache.put(loaded.keyAt(i), loaded.valueAt(i))
            result.put(loaded.keyAt(i), loaded.valueAt(i))
        }
        return result
    }

    fun put(items: Collection<T>) {
        writer(items)
        for (item in items) cache.put(idOf(item), item)
    }

    @Synchronized
    fun clear() = cache.evictAll()

    /**
     * Changes the entity stored under the id, if any, and writes the changed one with write
     */
    fun update(id: Int, change: (T) -> T, write: (T) -> Unit) {
        val item = get(IntArrayList.of(id)).get(id) ?: return
        val changed = change(item)
        write(changed)
        cache.put(id, changed)
    }
}
