/*
 * A test task for the background queue. It sleeps for a set time, then shows an "execute" toast
 * and runs the executeAction callback. If it is rejected, it shows a "reject" toast and runs
 * rejectAction instead. Each toast carries the debug id, timeout and execution time, so the order
 * in which tasks ran can be seen on screen.
 */
package com.vk.im.engine.internal.bg_tasks.tasks

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.vk.core.util.AppContextHolder
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.internal.bg_tasks.BgTask

@Suppress("USELESS_CAST")
class StubToastTask private constructor(
    /**
     * Таймаут задачи
     */
    val expireTimeout: Long,
    /**
     * Время за которое должно выполниться событие
     */
    val executionTime: Long,
    /**
     * id задачи, чтобы в тосте можно было увидеть в каком порядке зашли
     */
    val debugTaskId: Long,
    /**
     * Действие при выполнении
     */
    private val executeAction: (ImEngine2, StubToastTask) -> Unit = { _: ImEngine2, _: StubToastTask -> },
    /**
     * Действие при отклонении
     */
    private val rejectAction: (ImEngine2, StubToastTask) -> Unit = { _: ImEngine2, _: StubToastTask -> }

) : BgTask() {

    private fun showToast(text: String) {
        // Toasts must be shown on the main thread, and onExecute runs on whatever thread the queue
        // uses, so the toast is posted to the main looper.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(
                AppContextHolder.context,
                "$text $debugTaskId (timeout - $expireTimeout, time - $executionTime)",
                Toast.LENGTH_SHORT
            ).show()

        }

    }

    // Returns the constructor's expireTimeout unchanged, so each instance carries its own timeout.
    override fun getTimeout(engine: ImEngine2): Long {
        return expireTimeout
    }

    override fun getTaskName(): String {
        return "stub test task queue"
    }

    override fun onRejected(engine: ImEngine2, reason: Throwable?) {
        showToast("reject")
        rejectAction(engine, this)
    }

    override fun onExecute(env: ImEngine2) {
            // Blocks the calling thread for executionTime milliseconds to act like a slow task.
            // The toast and executeAction run only after the sleep ends.
            Thread.sleep(executionTime)
            showToast("execute")
        executeAction(env, this)
    }

    override fun toString(): String {
        return "StubToastTaskForTest(expireTimeout=$expireTimeout, executionTime=$executionTime, debugTaskId=$debugTaskId)"
    }


    companion object

}
