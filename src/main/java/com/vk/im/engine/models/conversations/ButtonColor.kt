/*
 * Maps button colours to stored integers and back.
 */
package com.vk.im.engine.models.conversations

/**
 * Colour of a bot keyboard button
 */
enum class ButtonColor(private val value: Int) {
    DEFAULT(0),
    PRIMARY(1),
    POSITIVE(2),
    NEGATIVE(3);

    fun asInt() = value

    companion object {
        /**
         * Throws NoSuchElementException for any integer outside 0..3.
         */
        @JvmStatic
        fun fromColorAsInt(value: Int): ButtonColor = values().first { it.value == value }
    }
}
