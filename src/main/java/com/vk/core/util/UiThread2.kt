/*
 * Runs work on the main thread through one Handler bound to the main looper, created on first use,
 * and checks which thread is current. Every post and removal goes through that handler, and
 * runOnUiThread skips it when the caller is already on the main thread with no delay.
 */
package com.vk.core.util

import android.os.Handler
import android.os.Looper

object UiThread2 {

    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    @JvmStatic
    fun isMainThread(): Boolean {
        // A thread without a looper gets null from myLooper, so it counts as not main.
        return Looper.getMainLooper() == Looper.myLooper()
    }

    @JvmStatic
    fun assertMainThread() {
        if (!isMainThread()) {
            throw IllegalStateException("Not a UI-thread ${Thread.currentThread().name}")
        }
    }

    @JvmStatic
    fun assertNotMainThread() {
        if (isMainThread()) {
            throw IllegalStateException("Ui thread")
        }
    }

    @JvmStatic
    fun post(runnable: Runnable) {
        // Even with 0 delay the runnable is queued and runs after the current message.
        postDelayed2(runnable, 0)
    }

    @JvmStatic
    fun postDelayed2(runnable: Runnable, delayed: Long = 0) {
        handler.postDelayed(runnable, delayed)
    }

    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        runOnUiThread(runnable, 0)
    }

    @JvmStatic
    fun runOnUiThread(runnable: Runnable, delayed: Long = 0) {
        if (Looper.myLooper() == Looper.getMainLooper() && delayed == 0L) {
            runnable.run()
        } else {
            handler.postDelayed(runnable, delayed)
        }
    }

    @JvmStatic
    fun removeCallbacks2(runnable: Runnable) {
        // Removes only pending posts of this exact runnable instance.
        handler.removeCallbacks(runnable)
    }

    // Clears every pending callback and message, not only the given runnable.
    @JvmStatic
    fun removeAllCallbacks(runnable: Runnable) {
        handler.removeCallbacksAndMessages(null)
    }
}
