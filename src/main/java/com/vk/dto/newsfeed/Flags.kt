package com.vk.dto.newsfeed

/**
 * A set of bit flags, such as the states of a post.
 */
data class Flags(var value: Int = 0) {
    fun hasFlag(flag: Int): Boolean = value and flag != 0

    fun setFlag(flag: Int, set: Boolean) {
        value = if (set) value or flag else value and flag.inv()
    }
}
