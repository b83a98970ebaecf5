package com.vk.performance

/**
 * Hangs a throwable at the end of another's chain of causes, so one report carries both traces.
 */
object ExceptionChainer {
    @JvmStatic
    fun chain(head: Throwable, tail: Throwable) {
        var last = head
        while (last.cause != null) {
            last = last.cause!!
        }
        last.initCause(tail)
    }
}
