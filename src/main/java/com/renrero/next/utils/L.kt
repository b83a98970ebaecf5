/*
 * Routes log messages to one `LogOutput` writer, dropping them unless a writer is installed and
 * `LogManager`'s logger reports enabled. Calls given an explicit tag and text go through
 * `dispatch` unchanged. The vararg calls go through `formatAndWrite`, which joins the arguments,
 * finds the calling frame on the stack, and uses its class name, shortened, as the tag. `init`
 * must run first: it stores the package prefix, starts `LogManager`, and installs a Logcat writer.
 * `reset` closes the writer and deletes the logs directory; `restart` installs a file writer.
 */
package com.renrero.next.utils

import com.vk.logging.FileUtils
import com.vk.logging.LogManager
import com.vk.logging.LogWriter as LogOutput
import java.io.File

object L {
    private var logger: LogOutput? = null

    private var packagePrefix: String? = null

    /**
     * Frames before the first frame of this object are skipped. The first frame after it from
     * another class is the caller, so nested calls inside this object are passed over.
     */
    private fun findCallerElement(thread: Thread): StackTraceElement? {
        var found = false
        for (e in thread.stackTrace) {
            if (e.className == L::class.java.name) {
                found = true
            }
            if (found && e.className != L::class.java.name) {
                return e
            }
        }
        return null
    }

    @JvmStatic
    fun write(type: LogType, tag: String, text: String) {
        dispatch(type, tag, text, null)
    }

    /**
     * @param type      Log type
     * @param tag       Tag
     * @param text      Text
     * @param throwable Wrapped exception instance
     */
    @JvmStatic
    fun writeWithThrowable(
        type: LogType,
        tag: String,
        text: String,
        throwable: Throwable,
    ) {
        dispatch(type, tag, text, throwable)
    }

    private fun formatAndWrite(
        type: LogType,
        throwable: Throwable?,
        vararg args: Any?,
    ) {
        // Checked before any string building or stack walk, so disabled logging stays cheap.
        if (logger == null || !isDebugEnabled()) return

        val objectsMessage = StringBuilder()
        // Each argument is followed by a space, so ("a", 1) gives "a 1 ", and a null argument
        // appears as "null".
        for (arg in args) objectsMessage.append(arg).append(" ")

        val message = objectsMessage.toString()
        val thread = Thread.currentThread()

        val caller = findCallerElement(thread)
        val logInfo = StringBuilder()
        val tag: String
        if (caller != null) {
            tag = caller.className
            // Builds text such as "[main] onCreate:42 a 1 ".
            logInfo.append("[").append(thread.name).append("] ").append(caller.methodName).append(":")
                .append(caller.lineNumber).append(" ")
                .append(message)
        } else {
            tag = L::class.java.name
        }

        var compress = tag
        // Cut tag, remove package name form tag
        val firstDot = compress.indexOf('.')
        // With prefix "com.renrero.next", the tag "com.renrero.next.upload.Foo" becomes
        // "upload.Foo" (dropping 16 characters plus the dot). A tag outside the prefix, such as
        // "com.vk.Bar", only loses its first segment and becomes "vk.Bar".
        if (packagePrefix != null && compress.startsWith(packagePrefix!!) && compress.length > packagePrefix!!.length) {
            compress = compress.substring(packagePrefix!!.length + 1)
        } else if (firstDot > 0) {
            compress = compress.substring(compress.indexOf('.') + 1)
        }

        val text = logInfo.toString()
        if (throwable == null) {
            logger?.write(type, compress, text) ?: return
        } else {
            logger?.writeWithThrowable(type, compress, text, throwable) ?: return
        }
    }

    private fun writeObjects(
        type: LogType,
        vararg args: Any?,
    ) {
        formatAndWrite(type, null, *args)
    }

    @JvmStatic
    fun logVerbose(vararg args: Any?) {
        writeObjects(LogType.v, *args)
    }

    @JvmStatic
    fun logVerbose(
        throwable: Throwable,
        vararg args: Any?,
    ) {
        formatAndWrite(LogType.v, throwable, *args)
    }

    /**
     * Returns false when no writer is installed.
     */
    @JvmStatic
    fun isSinkEnabled(): Boolean = logger?.isEnabled() ?: false

    /**
     * Uses the same enabled check as `formatAndWrite`, but does no caller lookup and no tag
     * shortening.
     */
    private fun dispatch(
        type: LogType,
        list: String,
        s: String,
        throwable: Throwable?,
    ) {
        if (logger == null || !isDebugEnabled()) return
        if (throwable == null) {
            logger?.write(type, list, s) ?: return
        } else {
            logger?.writeWithThrowable(type, list, s, throwable) ?: return
        }
    }

    @JvmStatic
    fun d(vararg args: Any?) {
        writeObjects(LogType.d, *args)
    }

    @JvmStatic
    fun d(
        throwable: Throwable?,
        vararg args: Any?,
    ) {
        formatAndWrite(LogType.d, throwable, *args)
    }

    @JvmStatic
    fun e(vararg args: Any?) {
        writeObjects(LogType.e, *args)
    }

    @JvmStatic
    fun e(
        throwable: Throwable?,
        vararg args: Any?,
    ) {
        formatAndWrite(LogType.e, throwable, *args)
    }

    @JvmStatic
    fun w(vararg args: Any?) {
        writeObjects(LogType.w, *args)
    }

    @JvmStatic
    fun logDebug(vararg args: Any?) {
        writeObjects(LogType.d, *args)
    }

    @JvmStatic
    fun logDebug(
        throwable: Throwable?,
        vararg args: Any?,
    ) {
        formatAndWrite(LogType.d, throwable, *args)
    }

    @JvmStatic
    fun logInfo(vararg args: Any?) {
        writeObjects(LogType.i, *args)
    }

    @JvmStatic
    fun logWarning(
        throwable: Throwable?,
        vararg args: Any?,
    ) {
        formatAndWrite(LogType.w, throwable, *args)
    }

    @JvmStatic
    fun logWarning(vararg args: Any?) {
        writeObjects(LogType.w, *args)
    }

    /**
     * Does nothing when no writer is installed.
     */
    @JvmStatic
    fun flush() = logger?.flush().run { }

    /**
     * Until `init` or `restart` runs again, every log call is dropped, because the writer is now
     * null.
     */
    @JvmStatic
    fun reset() {
        logger?.close()
        logger = null
        FileUtils.deletePath(LogManager.logsDir)
    }

    @JvmStatic
    fun logError(
        throwable: Throwable?,
        vararg args: Any?,
    ) {
        formatAndWrite(LogType.e, throwable, *args)
    }

    @JvmStatic
    fun logError(vararg args: Any?) {
        writeObjects(LogType.e, *args)
    }

    /**
     * Writes the arguments under the given tag, not the caller's class.
     */
    @JvmStatic
    fun logTagged(tag: String, vararg args: Any?) {
        // Joins with single spaces and no trailing space, unlike `formatAndWrite`, and always logs
        // at debug level.
        dispatch(LogType.d, tag, args.joinToString(" "), null)
    }

    /**
     * Depends on `LogManager`'s logger, not on this object's writer, so both must be present for
     * output.
     */
    private fun isDebugEnabled(): Boolean = LogManager.logger?.isEnabled == true

    /**
     * Sets up logging; does nothing while a logger is already set.
     *
     * @param packagePrefix     Application package prefix
     * @param logSink           LogWriter instance
     */
    fun init(
        packagePrefix: String,
        externalApplicationDir: File,
        feedbackEmails: String,
        isDebug: Boolean,
        logSink: LogWriter,
    ) {
        // Later calls are no-ops until `reset` clears the writer.
        if (logger != null) return

        L.packagePrefix = packagePrefix
        LogManager.start(externalApplicationDir, feedbackEmails, logSink)

        // If `LogManager` is not enabled after `start`, no writer is set and all logging stays
        // off.
        if (isDebugEnabled()) {
            logger = LogOutput.LogcatWriter()
        }
    }

    /**
     * Installs a file writer whether or not logging is enabled, but writes still pass through
     * `isDebugEnabled`. It runs after `reset` has deleted the logs directory.
     */
    @Suppress("unused")
    fun restart() {
        reset()
        logger = LogOutput.FileLogWriter()
        logger?.flush()
    }

    @Suppress("unused")
    enum class LogType {
        v,
        d,
        i,
        w,
        e,
    }

    /**
     * Handed to `LogManager.start` in `init`; this object never calls these members itself.
     */
    interface LogWriter {
        fun post(
            rebuildRef: Runnable,
            synchronously: Boolean,
        )

        fun write(
            content: String,
            skipOnError: Boolean,
        )

        val isEnabled: Boolean
    }
}
