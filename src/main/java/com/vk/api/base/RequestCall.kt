/*
 * Runs an ApiRequest for one callback, either blocking (runSync) or subscribed (runAsync), and
 * reports through onSuccess or onError. It passes itself to the request as the ApiCallback2. Given
 * a context, it adds a loading dialog; bound to an activity, it drops answers once that activity
 * is finishing. Failures other than API errors reach the callback as a code 1
 * VKApiExecutionException.
 */
package com.vk.api.base

import android.app.Activity
import android.content.Context
import com.vk.core.extensions.withLoadingDialog
import com.vk.im.api.exceptions.VKApiExecutionException
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class RequestCall<out T>(private val request: ApiRequest<T>, private val callback: ApiCallback<in T>?) : ApiCallback2() {

    private var context: Context? = null
    private var boundActivity: Activity? = null
    private var delayMs: Long = 0

    private fun applyContext(observable: Observable<T>): Observable<T> {
        // No dialog unless a context was set and the request's showProgress is true.
        return context?.takeIf { request.showProgress }?.let {
            observable.withLoadingDialog(it, delayMs)
        } ?: observable
    }

    fun withContext(context: Context): RequestCall<T> {
        this.context = context
        return this
    }

    fun runSync(): Boolean {
        try {
            val res = applyContext(request.buildObservable(this)).blockingFirst()
            callback?.onSuccess(res)
            return res != null
        } catch (ex: Exception) {
            // blockingFirst hands a checked exception on wrapped in a RuntimeException.
            val e = ex.cause as? VKApiExecutionException ?: ex
            // An API error goes to the callback as is; any other failure is replaced by a code 1
            // error with empty text, and with no callback nothing is reported.
            if (e is VKApiExecutionException && callback != null) {
                callback.onError(e)
            } else {
                callback?.onError(VKApiExecutionException(1, "", false, ""))
            }
        }
        return false
    }

    fun execSync(): Boolean = runSync()

    fun wrapProgress(context: Context): RequestCall<T> = withContext(context)

    fun withProgress(context: Context): RequestCall<T> = withContext(context)

    fun withContextAndDelay(context: Context): RequestCall<T> {
        this.context = context
        // The 200 ms goes to withLoadingDialog as its delay.
        this.delayMs = 200
        return this
    }

    /** The answer is handed on only while the activity is still open. */
    fun bindTo(activity: Activity): RequestCall<T> {
        this.boundActivity = activity
        return this
    }

    /**
     * Without a bound activity this is false, so answers are always handed on.
     */
    private fun closed() = boundActivity?.isFinishing == true

    fun exec(): Disposable = runAsync()

    fun execute(): Disposable = runAsync()

    fun build(): Disposable = runAsync()

    fun submit(): Disposable = runAsync()

    fun runAsync(): Disposable {
        // The filter drops a value that arrives after the activity began finishing; errors are
        // checked again in the error handler.
        return applyContext(request.observe(this)).filter { !closed() }.subscribe({ res -> callback?.onSuccess(res) }, { e ->
            if (closed()) {
                return@subscribe
            } else if (e is VKApiExecutionException && callback != null) {
                callback.onError(e)
            } else {
                callback?.onError(VKApiExecutionException(1, "", false, ""))
            }
        })
    }
}
