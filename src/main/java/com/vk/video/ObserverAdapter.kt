package com.vk.video

import android.content.Context
import com.vk.api.base.ApiErrorHandler
import com.vk.api.base.ApiErrors
import com.vk.im.api.exceptions.VKApiExecutionException
import io.reactivex.observers.DisposableObserver

/**
 * An API request's observer for the video screens: a failed request shows its error, in the given
 * context or else the app's; completion does nothing.
 */
abstract class ObserverAdapter<T> @JvmOverloads constructor(private val context: Context? = null) : DisposableObserver<T>() {

    override fun onError(error: Throwable) {
        if (context != null && error is VKApiExecutionException) {
            ApiErrors.showError(context, error)
        } else {
            ApiErrorHandler.handleError(error)
        }
    }

    override fun onComplete() {}
}
