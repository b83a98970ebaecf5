/*
 * Watches the main thread for hangs: background loops post a ping to the main looper, wait a fixed
 * timeout, and report an ANR through AnrListener when the ping counter did not move.
 * createWatchdogs builds the monitors and installs a crash handler. The shared running flag is set
 * by start() or by that handler and cleared by stop(). While it is set, loops exit and no reports
 * are sent. A report carries the main thread's stack, and each thread's stack is passed with it to
 * ExceptionChainer.chain.
 */
package com.vk.performance.anr

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.ConditionVariable
import android.os.Debug
import android.os.Handler
import android.os.Looper
import com.vk.performance.ExceptionChainer
import com.vk.performance.MonitorBase
import java.util.concurrent.atomic.AtomicLong

/**
 * Детектор ANRs
 */
class AnrDetector(private val listener: AnrListener) {

    interface AnrListener {
        fun onAnr(timeoutMs: Long, e: Throwable)
    }

    /**
     * Written by start(), stop() and the crash handler, and read by the background loops and the
     * main thread; volatile so a loop sees a change on its next check.
     */
    @Volatile
    private var running: Boolean = false
    /**
     * Bound to the main looper, so each posted watchdog's run() executes on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun start() {
        running = true
    }

    fun stop() {
        running = false
    }

    /**
     * Returns an empty list while a debugger is attached. Otherwise the list always holds the 5000
     * ms activity watchdog, and holds the 400 ms plain ping only when the app's flags include
     * FLAG_DEBUGGABLE.
     */
    fun createWatchdogs(context: Context): ArrayList<MonitorBase> {
        val watchdogs = ArrayList<MonitorBase>()
        if (Debug.isDebuggerConnected()) {
            return watchdogs
        }

        watchdogs.add(ActivityPingWatchdog(context))
        if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            watchdogs.add(PingWatchdog(400))
        }

        // установлю дефолтный хэндлер аварийностей чтоб перехватить момент падения
        Thread.setDefaultUncaughtExceptionHandler(DefaultHandlerWrapper())
        return watchdogs
    }

    /**
     * Same ping loop with a 5000 ms timeout; each pass first calls ActivityWatchdog.check()
     * through onCheck.
     */
    private inner class ActivityPingWatchdog(context: Context) : PingWatchdog(5000) {
        private val watchdog = com.vk.performance.watchdog.ActivityWatchdog(context)

        override fun onCheck() {
            watchdog.check()
        }
    }


    private open inner class PingWatchdog(private val timeoutMs: Long) : MonitorBase(), Runnable {
        private val counter = AtomicLong(0)
        private val condition = ConditionVariable()

        /**
         * Starts at most one loop per instance, because counter is nonzero once started; nothing
         * starts while running is true.
         */
        final override fun startMonitoring() {
            if (counter.get() > 0 || running) {
                return
            }

            // закрываем condition и ставим на исполнение "пингера"
            condition.close()
            counter.incrementAndGet()
            getExecutor().execute {
                while (!running && !isDebuggerAttached()) {
                    onCheck()

                    // запоминаю счётчик пингов
                    val keepValue = counter.get()
                    // вызываю UI поток
                    handler.post(this)
                    // жду ответа в течении таймаута
                    condition.block(timeoutMs)
                    // ответ не поступил и во время ожидания не было перезапуска,
                    // значит зависли и шлём репорт
                    if (!running && keepValue == counter.get()) {
                        // Example with 400 ms: keepValue is 1; if the main thread runs run()
                        // during the wait, counter becomes 2 and nothing is reported; if it stays
                        // busy, counter is still 1 and the stacks are captured. Only
                        // stopMonitoring opens the condition, so otherwise block waits the full
                        // timeout on every pass.
                        captureAnr()?.let { e ->
                            listener.onAnr(timeoutMs, e)
                        }
                    }
                }
            }
        }

        /**
         * Wakes a waiting loop, drops a queued ping and resets counter to 0, which lets
         * startMonitoring launch again.
         */
        final override fun stopMonitoring() {
            condition.open()
            handler.removeCallbacks(this)
            counter.set(0)
        }

        /**
         * Any change of counter between the loop's read and its check counts as a reply from the
         * UI thread.
         */
        override fun run() {
            // увеличиваем счетчик, если детектор не остановлен
            if (!running) {
                // при достижении Long.MAX_VALUE счётчик сбрасывается в 0
                counter.set(counter.incrementAndGet() % Long.MAX_VALUE)
            }
        }
    }

    private inner class DefaultHandlerWrapper : Thread.UncaughtExceptionHandler {

        /**
         * Taken once, when the wrapper is built, so it holds the handler that was the default
         * before this wrapper replaced it; crashes are still forwarded there.
         */
        private val defaultHandler: Thread.UncaughtExceptionHandler =
            Thread.getDefaultUncaughtExceptionHandler()

        /**
         * Sets running before forwarding, so the loops stop and send no ANR report after a crash.
         */
        override fun uncaughtException(t: Thread, e: Throwable) {
            start()
            defaultHandler.uncaughtException(t, e)
        }
    }

    companion object {

        private fun isDebuggerAttached(): Boolean {
            return Debug.isDebuggerConnected()
        }

        /**
         * Returns null only if getting the looper thread or all stacks throws before the exception
         * is built; a failure inside the loop keeps the partly chained result. Each entry of
         * getAllStackTraces, the main thread included, becomes a Throwable titled like "main
         * (state=RUNNABLE)".
         */
        private fun captureAnr(): AnrException? {
            var e: AnrException? = null
            try {
                val uiThread = Looper.getMainLooper().thread
                val allStackTraces = Thread.getAllStackTraces()
                val anr = AnrException("ANR", null, 0)
                anr.stackTrace = uiThread.stackTrace
                e = anr
                allStackTraces.forEach { t, stackTrace ->
                    val vt = Throwable("${t.name} (state=${t.state})")
                    vt.stackTrace = stackTrace
                    ExceptionChainer.chain(e as Throwable, vt)
                }
            } catch (ex: Exception) {
            }
            return e
        }
    }
}
