/*
 * Error callback for setOwnerSubscribed; shows the network error toast and leaves the post's flags
 * unchanged.
 */
package com.vk.newsfeed.controllers

import com.vk.core.util.ToastUtils
import com.renrero.next.R
import io.reactivex.functions.Consumer

internal object SubscribeErrorConsumer : Consumer<Any> {
    override fun accept(error: Any) {
        ToastUtils.show(R.string.network_error_description)
    }
}
