package com.vk.im.engine.internal.causation

/**
 * Work that remembers what caused it, so its errors can be traced back to the cause
 */
interface Causable {
    val causation: Causation?

    fun setCausation(causal: Any?)
}
