/*
 * Sends log messages to logcat or to a file sink behind one abstract interface. writeWithThrowable
 * in LogcatWriter turns the throwable's stack trace into message text and passes it to write, so
 * each subclass handles both calls through write alone. FileLogWriter echoes a message to logcat
 * only while its LogManager reports rotating, and writes it as timestamped, tab-separated rows to
 * the LogManager's sink whenever that sink opens. isEnabled, flush and close are delegated to the
 * same LogManager.
 */
package com.vk.logging

import android.util.Log
import com.renrero.next.utils.L
import java.util.Calendar
import java.util.Locale

/**
 * Defines interface for implementing Log sink.
 */
abstract class LogWriter {
    abstract fun write(type: L.LogType, tag: String, msg: String?)
    abstract fun writeWithThrowable(type: L.LogType, tag: String, msg: String?, tr: Throwable)
    open fun isEnabled(): Boolean = false
    open fun flush() {}
    open fun close() {}
    open class LogcatWriter : LogWriter() {
        override fun write(type: L.LogType, tag: String, msg: String?) {
            when (type) {
                L.LogType.v -> Log.println(Log.VERBOSE, tag, msg.toString())
                L.LogType.d -> Log.println(Log.DEBUG, tag, msg.toString())
                L.LogType.i -> Log.println(Log.INFO, tag, msg.toString())
                L.LogType.w -> Log.println(Log.WARN, tag, msg.toString())
                L.LogType.e -> Log.println(Log.ERROR, tag, msg.toString())
            }
        }
        final override fun writeWithThrowable(type: L.LogType, tag: String, msg: String?, tr: Throwable) {
            // A null msg appears as the text "null" before the stack trace.
            write(type, tag, "$msg\n${Log.getStackTraceString(tr)}")
        }
    }
    open class FileLogWriter @JvmOverloads constructor(private val settings: LogManager = LogManager()) : LogcatWriter() {
        final override fun write(type: L.LogType, tag: String, msg: String?) {
            if (settings.isRotating()) super.write(type, tag, msg)
            try {
                // Inside this block, the one-argument write resolves to the sink's write, not to
                // this class's three-argument write.
                with(settings.getSink()) {
                    if (open()) {
                        // This is the millisecond within the second, so 1000000042 gives 42; it is
                        // read separately from the Calendar fields below.
                        val time = System.currentTimeMillis() % 1000
                        val now = Calendar.getInstance()
                        // trailing empty lines are dropped, inner ones are kept
                        val lines = msg!!.split(Regex("\n")).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val level = when (type) {
                            L.LogType.d -> "D"
                            L.LogType.v -> "V"
                            L.LogType.i -> "I"
                            L.LogType.w -> "W"
                            L.LogType.e -> "E"
                        }
                        // Calendar.HOUR_OF_DAY is the 24-hour field (0–23), so
                        // 14:05:09 with 42 ms gives "14:05:09.042". Each message line becomes its
                        // own row.
                        lines.forEach { write(java.lang.String.format(Locale.US, "%d:%02d:%02d.%03d\t%s\t%s\t%s\n", now[Calendar.HOUR_OF_DAY], now[Calendar.MINUTE], now[Calendar.SECOND], time, level, tag, it)) }
                    }
                }
            } catch (_: Exception) {
            }
        }
        final override fun isEnabled(): Boolean = settings.isCollecting
        final override fun flush() {
            // Flushing restarts the settings through start() rather than flushing the sink
            // directly.
            settings.start()
        }
        final override fun close() {
            settings.getSink().close()
        }
    }
}
