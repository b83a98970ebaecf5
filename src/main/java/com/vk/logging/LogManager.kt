/*
 * Routes app log text to disk through one of two sinks and hands collected files to an external
 * writer for upload. FileSink appends to a single VK.log, while RotatingSink spreads writes over
 * four chunk files; in non-rotating mode, start() also launches a LogCollector for logcat dumps.
 * Each sink does its file work in order on its own single-thread executor. The companion holds the
 * paths, which start empty until LogController.start sets them, and send queues a SendTask that
 * builds the archive and reports an upload path.
 */
package com.vk.logging

import android.os.Build
import android.os.ConditionVariable
import com.htc.htc600.htc600for4pda.DeviceID
import com.renrero.next.utils.L
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LogManager(private val rotating: Boolean = false) {

    private val sink: LogSink =
        if (rotating) { RotatingSink() } else { FileSink() }

    private var collector: LogCollector? = null

    /**
     * True only after a non-rotating start, so in rotating mode start() can run again on each
     * call.
     */
    val isCollecting get() = collector != null

    fun start() {
        if (isCollecting) return
        // In rotating mode, VK.log gets the device header when created, the chunk files are sent
        // zipped, and sink.flush() then closes every chunk so the next open() reinitializes them.
        if (rotating) {
            val chunks = LogController.listChunks()
            val file = File(LogController.logDir)
            if (FileUtils.createFile(file)) {
                FileUtils.appendToFile(LogController.deviceInfo(), file)
                chunks.add(file) }
            // Fresh chunk paths are listed here; the archive adds the log file itself.
            LogController.send(LogController.listChunks(), true)
            sink.flush()
        } else {
            collector = LogCollector(LogController.logDir)
            collector?.start() }
    }

    abstract class LogSink {
        /**
         * One thread per sink keeps writes in submission order and off the caller's thread.
         */
        protected val executor: ExecutorService = Executors.newSingleThreadExecutor()
        protected fun writeAsync(out: OutputStream?, string: String) {
            executor.execute(WriteTask(out, string))
        }

        abstract fun write(string: String)
        @Throws(FileNotFoundException::class)
        abstract fun open(): Boolean
        open fun flush() = Unit
        open fun close() = Unit

        internal class WriteTask(private val out: OutputStream?, private val string: String) : Runnable {
            override fun run() {
                try {
                    // Encodes as UTF-8 and flushes after each string; a null stream makes the task
                    // do nothing, and write errors are dropped.
                    out?.write(string.toByteArray(Charset.forName("UTF-8")))
                    out?.flush()
                } catch (e: Exception) { }
            }
        }
    }

    private class FileSink : LogSink() {

        private var out: FileOutputStream? = null

        /**
         * The stream is read when write is called, so strings written before open() succeeds carry
         * a null stream and are dropped.
         */
        override fun write(string: String) = writeAsync(out, string)

        @Throws(FileNotFoundException::class)
        override fun open(): Boolean {
            if (disabled) return false
            // The unsynchronized check is the fast path; the check inside the lock stops two
            // callers from both deleting chunks and reopening the file.
            if (out != null) return true
            synchronized(this) {
                if (out == null) {
                    // The four chunk files are removed, the header is appended, and the stream is
                    // opened in append mode so the header is kept.
                    LogController.listChunks().forEach { FileUtils.deleteFile(it) }
                    val file = File(LogController.logDir)
                    FileUtils.createFile(file)
                    FileUtils.appendToFile(LogController.deviceInfo(), file)
                    out = FileOutputStream(file, true)
                }
            }
            return out != null
        }

        override fun close() {
            out?.close()
            // Nulling the stream lets a later open() run the whole setup again.
            out = null
        }
    }

    private class RotatingSink : LogSink() {

        private class LogChunk(no: Int) {
            /**
             * The path is logsDir/chunk.<no>.log; the file is opened for appending, so an existing
             * chunk keeps its content.
             */
            private val file = File(LogController.chunkPath(no))

            var out: FileOutputStream? = null
                private set

            init {
                FileUtils.createFile(file)
                out = FileOutputStream(file, true)
            }

            val isEmpty get() = file.length() == 0L

            /**
             * Full means above 4194304 bytes (4 MiB); both checks read the file length on each
             * call.
             */
            val isFull get() = file.length() > 1024 * 1024 * 4

            // Truncates the chunk so it can be reused.
            fun rotate() {
                // An empty chunk keeps its stream; otherwise the file is recreated and a new
                // stream opened, so its old content is lost.
                if (file.length() <= 0) return
                out?.close()
                FileUtils.recreateFile(file)
                out = FileOutputStream(file)
            }
        }

        private val chunks = ArrayList<LogChunk>()
        private var index: Int = 0

        // Opens all chunks and continues writing in the last one that has data but is not full.
        private fun init() {
            if (chunks.isEmpty()) {
                var first = 0
                repeat(4) {
                    chunks.add(LogChunk(it))
                    // The last chunk with data under the limit wins; e.g. sizes 5 MiB, 1 MiB, 0, 0
                    // give index 1, and with no such chunk index stays 0.
                    if (!chunks[it].isEmpty && !chunks[it].isFull) first = it }
                index = first
            }
        }

        // Moves to the next chunk once the current one is full.
        private fun rotate() {
            if (chunks.isEmpty()) return
            val chunk = chunks[index]
            if (chunk.isFull) {
                // Example: a full chunk 3 moves index to (3+1)%4 = 0, and chunk 0 is truncated
                // before use; only one step is taken per write.
                index++
                index %= 4
                chunks[index].rotate()
            }
        }

        override fun write(string: String) {
            // Both tasks go to the same single thread, so the rotation check runs right before its
            // write.
            executor.execute(Runnable { rotate() })
            executor.execute {
                try {
                    // While chunks is empty (before init, or after flush or close) the lookup
                    // throws and the catch drops the string.
                    chunks[index].out?.write(string.toByteArray(Charset.forName("UTF-8")))
                    chunks[index].out?.flush()
                } catch (e: Exception) { }
            }
        }

        private val ready = ConditionVariable()

        override fun open(): Boolean {
            if (disabled) return false
            if (chunks.isEmpty()) {
                // init runs on the sink's executor ahead of any write queued later; open reports
                // true without waiting for it.
                executor.execute(Runnable { init() }) }
            return true
        }

        override fun flush() {
            // Resetting the condition makes block() wait for this task, but the caller waits at
            // most 1000 ms for the chunks to be closed and cleared.
            ready.close()
            executor.execute(Runnable {
                chunks.forEach { it.out?.close() }
                chunks.clear()
                ready.open() })
            ready.block(1000)
        }

        override fun close() {
            // Unlike flush, this returns without waiting for the streams to close.
            executor.execute {
                chunks.forEach { it.out?.close() }
                chunks.clear()
            }
        }
    }

    companion object LogController {
        var logDir = ""
        var logsDir = ""
        var userAgent = ""
        var logger: L.LogWriter? = null
        var disabled = false
        private val executor = Executors.newSingleThreadExecutor()

        fun listChunks(): ArrayList<File> {
            return ArrayList<File>().apply {
                // Always four paths, chunk.0.log to chunk.3.log, whether or not the files exist.
                repeat(4) { add(File(LogController.chunkPath(it))) }
            }
        }

        fun chunkPath(index: Int) = logsDir + File.separator + "chunk.$index.log"

        fun start(dir: File?, ua: String, writer: L.LogWriter?) {
            val file = dir
            // Without a writer or directory, the call returns and leaves the paths and logger
            // unchanged.
            if (writer == null || file == null) {
                return
            }
            logger = writer
            userAgent = ua
            logsDir = file.absolutePath + File.separator + "logs"
            logDir = logsDir + File.separator + "VK.log"
            // Posts the two logcat files next to VK.log for sending, unzipped.
            send(LogCollector.LogcatReader.getFiles(logDir), false)
        }

        fun send(files: ArrayList<File>, zip: Boolean) {
            // Nothing is posted when no logger has been set.
            logger?.post(SendTask(files, zip), zip)
        }

        fun deviceInfo(): StringBuilder {
            // Key:value lines ending in two blank lines, so the header stands apart from the log
            // text after it.
            return StringBuilder()
                    .append("USER_AGENT:").append(userAgent).append("\n")
                    .append("VERSION_CODENAME:").append(Build.VERSION.CODENAME).append("\n")
                    .append("SDK CODE:").append(Build.VERSION.SDK_INT).append('\n')
                    .append("MANUFACTURER:").append(DeviceID.DevicecID()).append("\n")
                    .append("MODEL:").append(DeviceID.DevicecID()).append("\n")
                    .append("BOARD:").append(DeviceID.DevicecID()).append("\n")
                    .append("BRAND:").append(DeviceID.DevicecID()).append("\n")
                    .append("DEVICE:").append(DeviceID.DevicecID()).append("\n")
                    .append("HARDWARE:").append(Build.HARDWARE).append("\n")
                    .append("DISPLAY:").append(Build.DISPLAY).append("\n\n\n")
        }

        private class SendTask(private val files: ArrayList<File>, private val zip: Boolean) : Runnable {

            override fun run() {
                // disabled is true only while the LogArchive is built, so a sink open() in that
                // window returns false.
                disabled = true
                val archive = FileUtils.LogArchive(logDir)
                disabled = false

                if (zip) archive.deleteZip()

                // createZip returning true or archive(files) returning false ends the chain with
                // no path; prepareUpload is called only when both pass.
                val path = when {
                    archive.createZip() -> null
                    !archive.archive(files) -> null
                    else -> archive.prepareUpload()
                }

                logger?.write(path ?: "", zip)
            }
        }
    }

    fun getSink(): LogSink = sink
    fun isRotating(): Boolean = rotating
}
