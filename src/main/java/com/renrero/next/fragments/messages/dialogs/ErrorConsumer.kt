/*
 * Wraps a Kotlin error lambda as an RxJava Consumer for subscribe's error handler.
 */
package com.renrero.next.fragments.messages.dialogs

import io.reactivex.functions.Consumer

internal class ErrorConsumer(private val callback: (Throwable) -> Unit) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        callback(t)
    }
}
