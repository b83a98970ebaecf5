package com.vk.core.fragments

/**
 * Runs a Kotlin function where a Runnable is expected.
 */
internal class FunctionRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}
