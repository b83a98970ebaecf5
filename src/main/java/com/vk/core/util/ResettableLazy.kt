package com.vk.core.util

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
}

fun <T> resettableLazy(provider: () -> T) = ResettableLazy(provider)
