package com.vk.core.util

import kotlin.reflect.KProperty

/**
 * A value made on its first get, which reset drops so that the next get makes a new one
 */
class ResettableLazy<T>(private val provider: () -> T) : LazyValue<T> {
    private var value: T? = null

    override fun get(): T = value ?: provider().also { value = it }

    /**
     * Makes the value now, if it is not made yet
     */
    fun init() {
        get()
    }

    fun reset() {
        value = null
    }

    fun clear() = reset()

    fun destroy() = reset()

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get()
}

fun <T> resettableLazy(provider: () -> T) = ResettableLazy(provider)

fun <T> resetLazy(provider: () -> T) = ResettableLazy(provider)
