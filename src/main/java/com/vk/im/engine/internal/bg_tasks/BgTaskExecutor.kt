/*
 * Runs engine commands and background tasks on thread pools. Commands either run inline through
 * executeCommand or go to a shared cached pool through submitCommand. Tasks go to a single-thread
 * executor per queue name, created on demand, so tasks with the same name run one at a time in
 * submission order. A task enters submittedTasks and completions in submitTask and leaves through
 * removeTask, which fires its completion callback. Every cancellation, timeouts included, runs as
 * a callable on a one-thread scheduled executor, and after terminate no new task is accepted.
 */
package com.vk.im.engine.internal.bg_tasks

import android.os.SystemClock
import android.support.annotation.VisibleForTesting
import com.vk.core.serialize.Serializer
import com.vk.core.util.ThrowableUtils
import com.vk.core.util.TimeProvider
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command2
import com.vk.im.engine.events.ImErrorEvent
import com.vk.im.engine.exceptions.CancelBgTaskException
import com.vk.im.engine.exceptions.ImEngineException
import com.vk.im.engine.internal.causation.Causation
import com.vk.im.log.LogFactory
import com.vk.im.log.Logger
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max

/**
 * Запускает код в фоновом режиме.
 * - вызывает ImEngine.Commands.onExecute(); команды без очереди выполняются в cached pool, можно выполнять много команд паралельно
 * - workers вызывает ImEngine.Tasks в разных очередях, в одной очереди одновременно запущена одна задача
 */
class BgTaskExecutor @VisibleForTesting private constructor(
    private val imEngine: ImEngine2,
    private val clock: TimeProvider,
    private val lock: Lock2,
    private val executorFactory: (name: String) -> ExecutorService,
    nullQueueExecutorFactory: () -> ExecutorService,
    scheduledExecutorFactory: () -> ScheduledExecutorService,
    private val logger: Logger
) {
    class Lock2

    /**
     * Future per in-flight task; an entry exists from submitTask until removeTask, and submitting
     * a task that is already present throws.
     */
    private val submittedTasks = ConcurrentHashMap<BgTask, Future<Unit>>()
    /**
     * Written by the cancel callable just before it interrupts the future, and read and removed by
     * runTask, so an interrupted task is rejected with CancelBgTaskException carrying this reason
     * instead of the raw exception.
     */
    private val cancelReasons = ConcurrentHashMap<BgTask, String>()
    /**
     * Completion callbacks, fired at most once because removeTask removes the entry before
     * invoking it.
     */
    private val completions = ConcurrentHashMap<BgTask, () -> Unit>()

    /**
     * Volatile because runTask reads it on worker threads without holding the monitor.
     */
    @Volatile
    private var terminated: Boolean = false

    private val namedExecutors = ConcurrentHashMap<String, ExecutorService>()
    /**
     * Uptime in ms recorded when a task of the named queue finishes, read by throttleExecution.
     */
    private val lastStartTimes = ConcurrentHashMap<String, Long>()

    /**
     * Lazy so the cached and scheduled pools are created only when first used.
     */
    private val cachedExecutorLazy = lazy(nullQueueExecutorFactory)
    private val scheduledExecutorLazy = lazy(scheduledExecutorFactory)

    private val cachedExecutor: ExecutorService
        get() = cachedExecutorLazy.value

    private val scheduledExecutor: ScheduledExecutorService
        get() = scheduledExecutorLazy.value

    /**
     * Each named queue gets a pool with core size 0 and max size 1, so it has at most one thread,
     * backed by an unbounded FIFO queue; an idle thread exits after 30 seconds.
     */
    constructor(imEngine: ImEngine2) : this(
        imEngine = imEngine,
        clock = TimeProvider(),
        lock = Lock2(),
        executorFactory = { queueName ->
            ThreadPoolExecutor(
                /* corePoolSize */ 0,
                /* maximumPoolSize */ 1,
                /* keepAliveTime */ 30L,
                /* unit */ TimeUnit.SECONDS,
                /* workQueue */ LinkedBlockingQueue(),
                /* threadFactory */ ThreadFactory { r -> Thread(r, "im-tasks-thread-$queueName") })
        },
        nullQueueExecutorFactory = {
            var counter = 0
            Executors.newCachedThreadPool(ThreadFactory { r -> Thread(r, "im-tasks-pool-thread-${counter++}") })
        },
        scheduledExecutorFactory = { Executors.newScheduledThreadPool(1) },
        logger = LogFactory.getLogger("ImTaskExecutor[BG]")
    )

    /**
     * ConcurrentHashMap iteration order is unspecified, so when several tasks match, which future
     * is returned is not defined.
     */
    @Synchronized
    fun findFuture(predicate: (BgTask) -> Boolean): Future<Unit>? {
        for ((task, future) in submittedTasks) {
            if (predicate(task)) return future
        }
        return null
    }

    /**
     * Not synchronized, so the answer can change right after it is read.
     */
    fun hasPendingTasks(): Boolean {
        return submittedTasks.isNotEmpty()
    }

    /**
     * Commands are not tracked in submittedTasks, so cancelTasks never reaches them, and the
     * terminated flag is not checked here.
     */
    @Synchronized
    fun <V> submitCommand(cmd: Command2<V>): Future<V> {
        val executor = getExecutor(null)
        val callable = executeCallable(cmd, null) { cmd.execute(imEngine) }
        val future = executor.submit(callable)
        return future
    }

    /**
     * Runs on the caller's thread; failures are logged with no causation and then rethrown.
     */
    @Throws(Exception::class)
    fun <V> executeCommand(cmd: Command2<V>): V {
        val callable = executeCallable(cmd, null) { cmd.execute(imEngine) }
        return callable.call()
    }

    @Synchronized
    fun submitTask(task: BgTask, completion: () -> Unit): Future<Unit> {
        if (terminated) {
            throw IllegalStateException("Already terminated!")
        }

        if (submittedTasks.containsKey(task)) {
            throw IllegalArgumentException("Trying to submit already submitted task!")
        }

        // Registered before the future is stored so that removeTask finds the callback even when
        // the task finishes at once.
        completions[task] = completion

        val executor = getExecutor(task.getTaskName())
        val future: Future<Unit> = when {
            // An already expired task gets an empty FutureTask that is never executed.
            // cancel(true) succeeds on it, so the cancel callable rejects the task with "already
            // expired" and removes it.
            isTimedOut(task) -> {
                FutureTask<Unit> {}
                        .also { submittedTasks[task] = it }
                        .also { scheduledExecutor.submit(task.newCancelTaskCallable("already expired")) }
            }
            else -> {
                // The future is stored before execute so that runTask's removal finds it. Example:
                // a 5000 ms timeout on a task created 1200 ms ago schedules cancellation 3800 ms
                // later.
                FutureTask(executeCallable(task, task.causation) { runTask(task) })
                        .also { submittedTasks[task] = it; executor.execute(it) }
                        .also { future ->
                            if (task.hasTimeout(imEngine)) {
                                // schedule cancellation
                                scheduledExecutor.schedule(
                                        task.newCancelTaskCallable("execute timeout passed"),
                                        task.getRemainingDelay(),
                                        TimeUnit.MILLISECONDS
                                )
                            }
                        }
            }
        }
        return future
    }

    @Synchronized
    fun cancelTasks(reason: String, predicate: (BgTask) -> Boolean): List<Future<*>> {
        // Already cancelled futures are skipped. The returned futures belong to the cancel
        // callables, not the tasks, and the cancellation itself happens asynchronously.
        return submittedTasks
                .filter { !it.value.isCancelled && predicate(it.key) }
                .map { (task, _) ->
                    logger.debug("cancellation requested with $reason")
                    scheduledExecutor.submit(task.newCancelTaskCallable(reason))
                }
                .toList()
    }

    @Synchronized
    fun terminate() {
        // All pools are shut down before any wait so that every running task is interrupted at
        // once; each wait is capped at 10 seconds, and the maps are cleared even when the wait is
        // interrupted.
        terminated = true

        namedExecutors.values.forEach { executor -> executor.shutdownNow() }
        cachedExecutor.shutdownNow()
        scheduledExecutor.shutdownNow()
        try {
            namedExecutors.values.forEach { executor -> executor.awaitTermination(10L, TimeUnit.SECONDS) }
            cachedExecutor.awaitTermination(10L, TimeUnit.SECONDS)
            scheduledExecutor.awaitTermination(10L, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            val error = ImEngineException("Failed to wait for TaskExecutor termination", e)
            logger.error(error)
        }
        submittedTasks.clear()
        completions.clear()
        namedExecutors.clear()
    }

    private fun runTask(task: BgTask) {
        if (terminated) {
            // there is no point to run tasks, if executor has been terminated
            return
        }

        var e: Throwable? = null
        try {
            task.execute(imEngine)
        } catch (exc: Throwable) {
            // The cancel callable stores the reason before interrupting, so an exception caused by
            // that interrupt finds it here.
            val cancelReason: String? = cancelReasons.remove(task)
            e = if (cancelReason == null)
                exc
            else
                CancelBgTaskException("BgTaskCanceled", cancelReason)
            handleError("failed '${task.javaClass.simpleName}'", task.causation, exc)
        } finally {
            val isTerminated = terminated
            // A task is rejected only once, and not after terminate. For a persistent task, a
            // failure also cancels the later tasks in its queue.
            if (e != null && !isTerminated && !task.isRejected) {
                rejectTask(task, e)
                if (task.isPersistent) {
                    cancelSubsequent(task)
                }
            }
            // A failure after terminate leaves the entries in place for terminate to clear.
            // Otherwise the task is removed, and throttling sleeps on the queue's own thread,
            // which delays that queue's next task.
            if (e == null || !isTerminated) {
                removeTask(task)
                throttleExecution(task)
            }
        }
    }

    private fun removeTask(task: BgTask) {
        submittedTasks.remove(task)
        completions.remove(task)?.invoke()
    }

    private fun cancelSubsequent(task: BgTask) {
        // Matches tasks in the same queue that have a higher sequence number. Because this is
        // called from a worker thread, it waits for the monitor.
        cancelTasks("cancel subsequent tasks") { other ->
            task.getTaskName() == other.getTaskName() && task.sequenceNumber < other.sequenceNumber
        }
    }

    private fun BgTask.newCancelTaskCallable(reason: String): Callable<Unit> = Callable {
        // Does nothing if the task has already been removed. cancel(true) fails when the future
        // has completed or was cancelled before.
        submittedTasks[this]?.let { future ->
            logger.info("cancellation started for $this")
            cancelReasons[this] = reason
            if (future.cancel(true)) {
                logger.debug("cancellation finished $this")
                // A started task is rejected by runTask using the stored reason, so only a task
                // that never started is rejected here.
                if (!this.isStarted && !this.isRejected) {
                    try {
                        this.reject(imEngine, CancelBgTaskException("BgTaskCanceled", reason))
                    } catch (ex: Throwable) {
                        handleError("Failed to reject ${this.javaClass.simpleName}", this.causation, ex)
                    }
                }
                removeTask(this)
            } else {
                logger.warn("cancellation can't be done $this")
            }
        }
    }

    /**
     * Задачи с именем очереди исполняются в отдельном однопоточном executor'е этой очереди,
     * задачи без очереди — в общем cached pool.
     */
    private fun getExecutor(name: String?): ExecutorService {
        if (name == null) return cachedExecutor
        // The lookup and insert are not atomic, but both callers hold the monitor, so one name
        // never gets two executors.
        return namedExecutors[name] ?: executorFactory.invoke(name).apply {
            namedExecutors[name] = this
        }
    }

    private fun throttleExecution(task: BgTask) {
        val lastStartTime = lastStartTimes[task.getTaskName()] ?: 0L
        // The getPriority value acts as the minimum gap in ms between runs in a queue. Example: a
        // value of 500 with the last run 200 ms ago gives a 300 ms sleep; with no earlier run, the
        // start time is 0, so usually there is no delay.
        val remainingDelay = task.getPriority(imEngine) - (SystemClock.uptimeMillis() - lastStartTime)
        val delay = max(remainingDelay, 0L)
        if (delay > 0L) {
            logger.info("Start execution delay $task... ($delay ms)")
            Thread.sleep(delay)
        }
        lastStartTimes[task.getTaskName()] = SystemClock.uptimeMillis()
    }

    /**
     * Проверяет прошли ли таски Task.Timeout или нет
     */
    private fun isTimedOut(task: BgTask): Boolean = try {
        // One ms or less counts as expired. getRemainingDelay returns 1 on an error, so a failing
        // timeout lookup also marks the task as expired.
        task.hasTimeout(imEngine) && task.getRemainingDelay() <= 1L
    } catch (e: Exception) {
        handleError(e.toString(), task.causation, e)
        true
    }

    private fun <T> executeCallable(subject: Any, causation: Causation?, block: () -> T): Callable<T> {
        // Measures with the injected clock, logs success with the elapsed time, and logs and
        // rethrows any failure.
        return Callable {
            val startTime = clock.currentTimeMillis()
            try {
                logger.debug("executing '" + subject.toString() + "' on '" + Thread.currentThread().name + "' queue")
                val r = block.invoke()
                logger.info("succeed '" + subject.toString() + "' (" + (clock.currentTimeMillis() - startTime) + " ms)")
                r
            } catch (e: Throwable) {
                handleError("failed '${subject.javaClass.simpleName}'", causation, e)
                throw e
            }
        }
    }

    /**
     * Вычисялет, сколько осталось до Task.Timeout
     */
    private fun BgTask.getRemainingDelay(): Long {
        return try {
            // Example: a 10000 ms timeout on a task created 12000 ms ago gives -2000, which is
            // clamped to 0.
            val maxDelay = getTimeout(imEngine)
            val passedDelay = System.currentTimeMillis() - this.createdAt
            val remainingDelay = maxDelay - passedDelay
            max(0L, remainingDelay)
        } catch (e: Exception) {
            handleError(e.toString(), this.causation, e)
            1L
        }
    }

    private fun handleError(str: String, causation: Causation?, e: Throwable) {
        // Attaches the causation's throwable to the error; only a DeserializationError is also
        // posted to the engine as an ImErrorEvent.
        ThrowableUtils.attachCause(e, causation?.throwable)
        logger.errorWithThrowable(str, e)
        if (e is Serializer.DeserializationError) {
            imEngine.post(causation, ImErrorEvent(causation))
        }
    }

    private fun rejectTask(task: BgTask, e: Throwable?) {
        // Exceptions from reject are logged and swallowed, so runTask's finally block still
        // reaches removeTask.
        try {
            task.reject(imEngine, e)
        } catch (ex: Throwable) {
            handleError("Failed to reject ${task.javaClass.simpleName}", task.causation, ex)
        }
    }

}
