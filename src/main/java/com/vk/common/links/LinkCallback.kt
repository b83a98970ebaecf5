package com.vk.common.links

/**
 * Hears how opening a link went.
 */
interface LinkCallback {
    fun onStart() {
    }

    fun onError(e: Throwable)

    fun onSuccess()

    fun onComplete() {
    }
}
