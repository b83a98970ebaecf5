package com.vk.performance

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * A monitor that watches the app while it is in the foreground: started when the app comes to the
 * foreground, stopped when it leaves; its checks run on the monitors' own threads.
 */
abstract class MonitorBase {

    abstract fun startMonitoring()

    abstract fun stopMonitoring()

    /** One check of what is watched, made on each round of the monitor. */
    open fun onCheck() {
    }

    fun getExecutor(): Executor = executor

    fun onForeground() = startMonitoring()

    fun onBackground() = stopMonitoring()

    companion object {
        private val executor = Executors.newCachedThreadPool()
    }
}
