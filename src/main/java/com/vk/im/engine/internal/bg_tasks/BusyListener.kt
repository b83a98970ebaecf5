package com.vk.im.engine.internal.bg_tasks

/**
 * Told when the background tasks start or stop having work pending
 */
interface BusyListener {
    fun onBusyChanged(busy: Boolean)
}
