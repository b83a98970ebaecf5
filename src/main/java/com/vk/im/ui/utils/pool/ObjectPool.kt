package com.vk.im.ui.utils.pool

/**
 * Objects handed out and taken back for reuse: acquire gives a free one, or a new one from the
 * factory; release takes one back (null is ignored).
 */
open class ObjectPool<T>(private val factory: ObjectFactory) {
    private val free = ArrayList<T>()

    @Suppress("UNCHECKED_CAST")
    fun acquire(): T? = if (free.isEmpty()) factory.create() as T? else free.removeAt(free.size - 1)

    fun release(obj: T?) {
        if (obj != null) free.add(obj)
    }
}
