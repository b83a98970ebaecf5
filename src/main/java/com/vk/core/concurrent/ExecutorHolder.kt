package com.vk.core.concurrent

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's shared schedulers: io for network and disk work, main for the UI thread.
 */
object ExecutorHolder {
    @JvmField
    val io: Scheduler = Schedulers.io()

    @JvmField
    val main: Scheduler = AndroidSchedulers.mainThread()

    /** Background work off the UI thread (the device's media store, files), one task at a time in order. */
    @JvmField
    val BackgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /** Downloads that run beside the API's calls (prefetching story videos), a few at a time. */
    @JvmField
    val NetworkExecutor: ExecutorService = Executors.newFixedThreadPool(2)

    @JvmStatic
    fun getExecutor(): ExecutorService = BackgroundExecutor

    @JvmStatic
    fun execute(runnable: Runnable?) = runnable?.let { BackgroundExecutor.execute(it) }
}
