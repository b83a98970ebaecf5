package com.vk.core.util

/**
 * Makes a value on its first use and keeps it
 */
object LazyFactory {

    @JvmStatic
    fun <T> create(provider: () -> T): LazyValue<T> = lazyValue(provider)
}
