/*
 * Posted with a delay after subscribe; shows the holder's dialog when it runs.
 */
package com.vk.core.extensions

internal class ShowDialogRunnable(private val consumer: ShowDialogConsumer<*>) : Runnable {

    override fun run() {
        consumer.holder.show()
    }
}
