/*
 * Persists background tasks and hands them to an executor so that they can be rerun after a
 * restart. submit stamps each task with a creation time, a generated sequence number and a
 * causation, then stores its serialized form keyed by that number. It then passes the task to the
 * executor, whose completion callback deletes the stored record. restore sends every stored record
 * through the same path. start must run before submit or restore.
 */
package com.vk.im.engine.internal.bg_tasks

import android.support.annotation.VisibleForTesting
import com.vk.core.util.TimeProvider
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.exceptions.ImEngineException
import com.vk.im.engine.exceptions.NonRestorableBgTaskException
import com.vk.im.engine.internal.ids.SequenceGenerator
import com.vk.im.engine.internal.storage.delegates.bg_tasks.BgTasksStorage
import com.vk.im.engine.models.BgTaskInfo
import com.vk.im.log.LogFactory
import java.util.concurrent.Future

internal class BgTaskManagerImpl @VisibleForTesting private constructor(
    private val imEngine: ImEnvironment,
    private val serializerRegistry: SerializerRegistry,
    private val clock: TimeProvider,
    private val executor: BgTaskExecutor,
    private val busyListener: BusyListener
) : BgTaskManager {

    constructor(imEngine: ImEnvironment, executor: BgTaskExecutor, busyListener: BusyListener) : this(imEngine, SerializerRegistry(), TimeProvider(), executor, busyListener)

    private lateinit var bgTasksStorage: BgTasksStorage

    private lateinit var sequenceGenerator: SequenceGenerator

    /**
     * Is tasks manager is started?
     */
    @Volatile
    private var started = false

    private var busy = false

    private fun checkStarted() {
        if (!started)
            throw IllegalStateException("BgTaskManager is not started!")
    }

    /**
     * The executor callback deletes the stored record by sequence number and re-checks busy state;
     * updateBusy also runs right after submitting so the listener can see the new pending task.
     */
    private fun submitToExecutor(task: BgTask): Future<Unit> {
        checkStarted()
        val future = executor.submitTask(task) {
            removeTask(task)
        }
        updateBusy()
        return future
    }

    private fun removeTask(task: BgTask) {
        bgTasksStorage.remove(task.sequenceNumber)
        updateBusy()
    }

    /**
     * Compares with the cached flag so busyListener fires only on transitions, e.g. false to true
     * on the first submission but not on later ones; synchronized so two callers cannot both
     * notify the same change.
     */
    @Synchronized
    private fun updateBusy() {
        val isBusy = executor.hasPendingTasks()
        if (busy != isBusy) {
            busyListener.onBusyChanged(isBusy)
            busy = isBusy
        }
    }

    @Synchronized
    override fun cancel(condition: BgTaskFilter): List<Future<*>> = executor.cancelTasks(condition.toString()) { condition.accept(it) }

    @Synchronized
    @Throws(ImEngineException::class)
    override fun <T : BgTask> submit(causationOf: Any?, task: T): Future<Unit> {
        task.createdAt = System.currentTimeMillis()
        // The sequence number is the storage key and, together with the task name, defines BgTask
        // equality.
        task.sequenceNumber = sequenceGenerator.nextId()
        task.setCausation(causationOf)
        val serializer = serializerRegistry.getByClass(task.javaClass)
        val taskType = serializer.serializerId
        val data = serializer.serialize(task)
        val taskInfo = BgTaskInfo(task.sequenceNumber, task.createdAt, taskType, data)
        // Stored before execution, so an unfinished task is found again by restore.
        bgTasksStorage.add(taskInfo)
        return submitToExecutor(task)
    }

    /**
     * Reads the executor directly rather than the cached busy flag.
     */
    override fun isBusy(): Boolean = executor.hasPendingTasks()

    @Synchronized
    @Throws(ImEngineException::class)
    override fun start() {
        started = true
        bgTasksStorage = imEngine.storageManager.bgTasks()
        sequenceGenerator = SequenceGenerator(imEngine.storageManager)
    }

    override fun restore() {
        val tasks = bgTasksStorage.getAll()
        for (taskInfo in tasks) {
            var task: BgTask? = null
            val error = runCatching {
                val serializer = serializerRegistry.getById(taskInfo.taskType)
                val restored = serializer.deserialize(taskInfo.data)

                restored.apply {
                    createdAt = taskInfo.createdAt
                    sequenceNumber = taskInfo.sequenceNumber
                }.setCausation("restore")
                task = restored
                // submit task to executor (after execution it removes itself from bgTasksStorage)
                submitToExecutor(restored)
            }.exceptionOrNull() ?: continue

            // report problem
            LogFactory.getLogger(BgTaskManagerImpl::class.java).errorThrowable(NonRestorableBgTaskException("Can't restore bg taskInfo ($taskInfo, $task) from storage", error))
            // task is still null when deserialization failed, so only a rebuilt task is rejected;
            // runCatching keeps a throwing onRejected from ending the loop over the remaining
            // records.
            runCatching { task?.reject(imEngine = imEngine, error = error) }

            // remove broken taskInfo from storage
            bgTasksStorage.remove(taskInfo.sequenceNumber)
        }
    }

    @Synchronized
    @Throws(ImEngineException::class)
    override fun stop() {
        // Only clears the flag: later submits fail in checkStarted, while tasks already in the
        // executor or storage are left as they are.
        started = false
    }
}
