package com.vk.api.base

import io.reactivex.ObservableEmitter

/**
 * Told when a request's call starts and when it ends, on the thread that runs it; by default it does nothing.
 */
open class ApiCallback2 {
    open fun onStart(emitter: ObservableEmitter<*>) {
    }

    open fun onFinish(emitter: ObservableEmitter<*>) {
    }
}
