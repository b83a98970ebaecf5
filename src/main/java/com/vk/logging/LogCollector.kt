/*
 * Dumps Android logcat output into two files derived from the log directory, using a private
 * single-thread executor. start() recreates both files, writes the device header and deletes old
 * archives, then queues flushLoop. Every 4000 ms, flushLoop appends the latest 5000 lines of the
 * main and system buffers, clears logcat and queues itself again. The two StringBuilders are
 * reused on each pass and emptied after it, and the loop ends once both files reach 2 MiB.
 */
package com.vk.logging

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LogCollector(logDir: String) {

    private val archive = FileUtils.LogArchive(logDir)
    /**
     * 256 shl 9 = 131072 characters of initial capacity, the same value as bufferSize.
     */
    private val mainBuffer = StringBuilder(256 shl 9)
    private val systemBuffer = StringBuilder(256 shl 9)
    private val lock = Object()

    private var executor: ExecutorService? = null
    private var running = false

    private val flushTask = Runnable { flushLoop() }

    /**
     * Resolved on first access, which happens on the executor thread; this takes index 0 of the
     * list from getFiles, and systemFile takes index 1.
     */
    private val mainFile: File by lazy {
        val list = LogcatReader.getFiles(archive.baseName)
        list[0]
    }

    private val systemFile: File by lazy {
        val list = LogcatReader.getFiles(archive.baseName)
        list[1]
    }

    fun start() {
        // Nothing is scheduled when the archive reports no base name, so no file is touched.
        if (archive.hasNoBaseName()) return
        running = true
        executor = Executors.newSingleThreadExecutor()
        executor?.execute(Runnable {
            // If either file cannot be recreated, setup stops here and flushLoop is not queued.
            if (!FileUtils.recreateFile(mainFile)) return@Runnable
            if (!FileUtils.recreateFile(systemFile)) return@Runnable
            flush()
            archive.deleteArchives()
            // The executor has one thread, so flushLoop starts only after this setup task has
            // returned.
            executor?.execute(flushTask)
        })
    }

    private fun flush() {
        FileUtils.appendToFile(LogManager.deviceInfo(), mainFile)
        mainBuffer.setLength(0)
    }

    // Periodically dumps logcat into the files and re-schedules itself while a file is below the size limit.
    private fun flushLoop() {
        try {
            synchronized(lock) {
                // Waits up to flushDelayMs (4000 ms) while holding the lock, which sets the pace
                // between passes.
                lock.wait(flushDelayMs.toLong())

                // Sizes are checked before appending, so one dump can push a file past 2097152
                // bytes; after that the file gets no more output.
                val mainNotFull = mainFile.length() < maxFileSize
                val systemNotFull = systemFile.length() < maxFileSize

                if (mainNotFull) {
                    appendLogcat(mainBuffer, LogcatReader.mainLogName)
                    FileUtils.appendToFile(mainBuffer, mainFile)

                }
                if (systemNotFull) {
                    appendLogcat(systemBuffer, LogcatReader.systemLogName)
                    FileUtils.appendToFile(systemBuffer, systemFile)
                }
                if (mainNotFull || systemNotFull) {
                    if (running) {
                        // Clearing logcat after the dump keeps the next "-t 5000" read from
                        // returning lines already written; buffers are emptied and the task queued
                        // again only while running is true.
                        LogcatReader.runLogcat(null, "logcat", "-c")
                        mainBuffer.setLength(0)
                        systemBuffer.setLength(0)
                        executor?.execute(flushTask)
                    }
                }

            }
        } catch (e: Exception) { }
    }

    companion object LogcatReader {
        private const val flushDelayMs = 4000
        private const val logcatLines = 5000
        private const val mainLogName: String = "main"
        private const val systemLogName: String = "system"
        private const val bufferSize = 256 shl 9
        private const val maxFileSize = 1024 * 1024 * 2

        private fun fileName(logDir: String, prefix: String): String {
            return "$logDir-$prefix.log"
        }

        /**
         * Example: "…/logs/VK.log" yields "…/logs/VK.log-system.log" at index 0 and
         * "…/logs/VK.log-main.log" at index 1.
         */
        fun getFiles(logDir: String): ArrayList<File> {
            val mainFile = File(fileName(logDir, mainLogName))
            val systemLog = File(fileName(logDir, systemLogName))
            val files = ArrayList<File>()
            files.add(File(systemLog.toURI()))
            files.add(File(mainFile.toURI()))
            return files
        }

        private fun runLogcat(outBuffer: StringBuilder?, vararg commands: String) {
            if (commands.isNullOrEmpty()) return
            var process: Process? = null
            var reader: BufferedReader? = null
            try {
                // stderr is merged into the read stream, so error text lands in the buffer like
                // normal output.
                process = ProcessBuilder().command(*commands)
                        .redirectErrorStream(true)
                        .start()

                reader = BufferedReader(InputStreamReader(process.inputStream), bufferSize)

                var line = reader!!.readLine()

                while (line != null) {
                    // outBuffer is dereferenced only when a line arrives; with a null buffer, any
                    // output raises an exception that the outer catch absorbs.
                    outBuffer!!.append(line)
                    outBuffer.append("\n")
                    line = reader.readLine()
                }

            } catch (e: Exception) { }
            finally {
                process?.destroy()
                try { reader?.close() } catch (ignore: Exception) { }
            }
        }

        private fun appendLogcat(builder: StringBuilder?, logRole: String) {
            val target = builder ?: StringBuilder()
            target.append("\n")
            // Reads the last 5000 lines of the named buffer ("main" or "system") in time format; a
            // null builder falls back to a temporary one whose output is discarded.
            runLogcat(target, "logcat", "-t", "$logcatLines", "-b", "$logRole", "-v", "time", "brief")
        }
    }
}
