package com.vk.im.engine.models

/**
 * An item whose sending status can be shown
 */
interface HasStatus {
    fun isStatusSet(): Boolean
}
