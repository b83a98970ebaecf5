/*
 * Maps a community's answering status to stored integers and back.
 */
package com.vk.im.engine.models.groups

/**
 * Whether a community answers messages now
 */
enum class OnlineStatus(private val value: Int) {
    NONE(0),
    ONLINE(1),
    ANSWER_MARK(2);

    fun toInt() = value

    companion object {
        /**
         * Throws for any integer other than 0..2.
         */
        @JvmStatic
        fun fromInt(value: Int): OnlineStatus = values().first { it.value == value }
    }
}
