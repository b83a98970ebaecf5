package com.vk.im.engine.internal.bg_tasks

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.internal.causation.Causable
import com.vk.im.engine.internal.causation.Causation
import com.vk.im.engine.internal.causation.CausationFactory

/**
 * All tasks, implements [BgTask] executes as background serial tasks
 */
abstract class BgTask : Causable {
    enum class State {
        IDLE, STARTED, COMPLETED, REJECTED
    }

    companion object

    var createdAt: Long = 0L

    var sequenceNumber: Int = 0

    abstract fun getTaskName(): String

    final override var causation: Causation? = null
        private set

    /**
     * The state is written by the executing thread and read through isStarted and isRejected from
     * other threads.
     */
    @Volatile
    private var state = State.IDLE

    /**
     * @return true:  if the operation should be performed in the next session if it cannot be done right now.
     *         false: skip operation if it cannot be done right now
     */
    open val isPersistent: Boolean get() = false

    /**
     * @return time after which the task fails and [onRejected] is called; 0 if there is no timeout
     */
    open fun getTimeout(imEngine: ImEngine2): Long = 0

    override fun setCausation(causal: Any?) {
        causation = CausationFactory.of(causal)
    }

    /**
     * Some task finished with error, lets allow them to notify about it
     */
    fun reject(imEngine: ImEngine2, error: Throwable?) {
        // onRejected runs before the state changes, so isRejected is still false inside it. If it
        // throws, the state stays as it was.
        onRejected(imEngine, error)
        state = State.REJECTED
    }

    /**
     * @return priority
     */
    open fun getPriority(imEngine: ImEngine2): Int = 0

    protected abstract fun onRejected(imEngine: ImEngine2, error: Throwable?)

    /**
     * The implementation must be convenient to run in the background. Everything must be done inside this method.
     */
    @Throws(Exception::class)
    protected abstract fun onExecute(imEngine: ImEngine2)

    /**
     * @return true:  the task timeout is given
     */
    fun hasTimeout(imEngine: ImEngine2): Boolean = (getTimeout(imEngine) != 0L)

    val isStarted: Boolean
        get() = state == State.STARTED

    val isRejected: Boolean
        get() = state == State.REJECTED

    @Throws(Exception::class)
    fun execute(imEngine: ImEngine2) {
        // If onExecute throws, the state stays STARTED and never becomes COMPLETED.
        state = State.STARTED
        onExecute(imEngine)
        state = State.COMPLETED
    }

    /**
     * The hash uses only sequenceNumber and taskName, matching the fields compared in equals.
     * Until a manager assigns a number, every task with the same name hashes alike.
     */
    override fun hashCode(): Int {
        var result = sequenceNumber
        result = 31 * result + getTaskName().hashCode()
        return result
    }

    /**
     * Two tasks are equal when they have the same runtime class, sequenceNumber and taskName.
     * Other fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BgTask

        if (sequenceNumber != other.sequenceNumber) return false
        if (getTaskName() != other.getTaskName()) return false

        return true
    }
}
