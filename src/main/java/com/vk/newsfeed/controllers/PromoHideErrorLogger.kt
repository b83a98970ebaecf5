/*
 * Error callback for hiding a PromoPost: casts the error to Throwable for L.d.
 */
package com.vk.newsfeed.controllers

import com.renrero.next.utils.L
import io.reactivex.functions.Consumer

internal object PromoHideErrorLogger : Consumer<Any> {
    override fun accept(error: Any) {
        L.d(error as Throwable)
    }
}
