/*
 * Holds the IM engine's executors and Rx schedulers. Each one is built on first access through a
 * Kotlin lazy, which is synchronized by default, so all callers share one instance. The Rx
 * scheduler wraps the cached IO pool, so work scheduled on it runs on the same threads as getIo(),
 * and asking for it also creates that pool. The computation scheduler is taken from RxJava when
 * the object is initialized. The function and property aliases all delegate to the same getters.
 */
package com.vk.im.engine.concurrent

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory

/**
 * Executors and schedulers of the IM engine
 *
 * Executors are created lazily on first use
 */
internal object ImExecutors {

    /**
     * With a single thread, scheduled tasks run one after another. The counter only numbers the
     * names of threads this factory creates.
     */
    private val scheduledExecutorLazy = lazy {
        var counter = 0
        Executors.newSingleThreadScheduledExecutor(ThreadFactory { runnable ->
            Thread(runnable, "im-scheduled-thread-${counter++}")
        })
    }

    private val notificationLazy = lazy {
        Executors.newSingleThreadExecutor(ThreadFactory { runnable ->
            Thread(runnable, "im-notification-thread")
        })
    }

    private val ioLazy = lazy {
        var counter = 0
        Executors.newCachedThreadPool(ThreadFactory { runnable ->
            Thread(runnable, "im-pool-thread-${counter++}")
        })
    }

    /**
     * Reading schedulerLazy forces ioLazy, so the pool exists before it is wrapped.
     */
    private val schedulerLazy = lazy {
        Schedulers.from(ioLazy.value)
    }

    private val computationScheduler = Schedulers.computation()

    fun getScheduledExecutor(): ScheduledExecutorService {
        return scheduledExecutorLazy.value
    }

    fun getNotification(): ExecutorService {
        return notificationLazy.value
    }

    fun getIo(): ExecutorService {
        return ioLazy.value
    }

    fun getScheduler(): Scheduler {
        return schedulerLazy.value
    }

    fun scheduler(): Scheduler = getScheduler()

    val scheduler2: Scheduler get() = getScheduler()

    val io2: ExecutorService get() = getIo()

    val notification2: ExecutorService get() = getNotification()

    /**
     * Database work goes to RxJava's shared computation scheduler, not to the IM pool.
     */
    val imDbScheduler: Scheduler get() = computationScheduler

}
