package com.vk.im.engine.models

/**
 * Direction of loading in a list ordered by weight
 */
enum class Direction {
    BEFORE,
    AFTER
}
