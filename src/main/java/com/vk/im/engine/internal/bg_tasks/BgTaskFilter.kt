package com.vk.im.engine.internal.bg_tasks

/**
 * Picks the background tasks that a cancel applies to
 */
interface BgTaskFilter {
    fun accept(task: BgTask): Boolean
}
