package com.vk.core.extensions

import android.util.SparseArray

/**
 * The shared empty SparseArray: it stays empty, every write throws.
 */
internal class EmptySparseArray<T> : SparseArray<T>(0) {

    override fun put(key: Int, value: T) = throw UnsupportedOperationException("EmptySparseArray is immutable")

    override fun append(key: Int, value: T) = throw UnsupportedOperationException("EmptySparseArray is immutable")

    override fun setValueAt(index: Int, value: T) = throw UnsupportedOperationException("EmptySparseArray is immutable")
}
