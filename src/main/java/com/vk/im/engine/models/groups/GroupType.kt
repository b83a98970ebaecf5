/*
 * Maps community kinds to stored integers and back.
 */
package com.vk.im.engine.models.groups

/**
 * Kind of a community
 */
enum class GroupType(private val value: Int) {
    GROUP(0),
    PAGE(1),
    EVENT(2);

    fun toInt() = value

    companion object {
        /**
         * Throws for any integer other than 0..2.
         */
        @JvmStatic
        fun fromInt(value: Int): GroupType = values().first { it.value == value }
    }
}
