/*
 * Posted to the main handler, where it dismisses the consumer's dialog holder.
 */
package com.vk.core.extensions

internal class DismissRunnable(private val consumer: DismissConsumer<*>) : Runnable {

    override fun run() {
        consumer.holder.dismiss()
    }
}
