package com.vk.core.concurrent

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The app's shared schedulers: io for network and disk work, main for the UI thread.
 */
object ExecutorHolder {
    @JvmField
    val io: Scheduler = Schedulers.io()

    @JvmField
    val main: Scheduler = AndroidSchedulers.mainThread()
}
