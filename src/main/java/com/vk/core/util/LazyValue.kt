package com.vk.core.util

import kotlin.reflect.KProperty

/**
 * A value made on its first get; `by lazyValue { }` and `by lazyHolder { }` read it as a property.
 */
interface LazyValue<T> {
    fun get(): T
}

operator fun <T> LazyValue<T>.getValue(thisRef: Any?, property: KProperty<*>): T = get()

/**
 * Made once, on the first get, without locking: for values read on one thread.
 */
fun <T> lazyValue(provider: () -> T): LazyValue<T> = object : LazyValue<T> {
    private val value by lazy(LazyThreadSafetyMode.NONE, provider)
    override fun get(): T = value
}

/**
 * One value per thread (see ThreadLocalProvider).
 */
fun <T> lazyHolder(provider: () -> T): LazyValue<T> = ThreadLocalProvider(provider)

/**
 * Made once, on the first get, without locking, as lazyValue; read with `by lazyFast { }`
 */
fun <T> lazyFast(provider: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, provider)
