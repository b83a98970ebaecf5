package com.vk.im.engine.internal.bg_tasks

import java.util.concurrent.Future

/**
 * Runs the engine's background tasks in their queues, one at a time in each, and keeps them stored until done, so
 * that the ones left when the engine stops run again when it starts
 */
interface BgTaskManager {
    fun <T : BgTask> submit(causationOf: Any?, task: T): Future<Unit>

    /**
     * Cancels the queued and running tasks that the filter accepts
     */
    fun cancel(condition: BgTaskFilter): List<Future<*>>

    fun isBusy(): Boolean

    fun start()

    /**
     * Submits again the tasks stored by an earlier session
     */
    fun restore()

    fun stop()
}
