/*
 * Wraps a Kotlin lambda as an RxJava error Consumer for subscribe calls.
 */
package com.vk.documents

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val function: (Throwable) -> Unit) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        function(t)
    }
}
