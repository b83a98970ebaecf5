package com.vk.api.base

import com.vk.im.api.exceptions.VKApiExecutionException

/**
 * Gets the result of a request run through RequestCall, or its error.
 */
interface ApiCallback<T> {
    fun onSuccess(result: T)

    fun onError(error: VKApiExecutionException)
}
