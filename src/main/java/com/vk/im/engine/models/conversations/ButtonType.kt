package com.vk.im.engine.models.conversations

/**
 * What pressing a bot keyboard button does
 */
enum class ButtonType(private val value: Int) {
    TEXT(0);

    fun asInt() = value

    companion object {
        @JvmStatic
        fun fromTypeAsInt(value: Int): ButtonType = values().first { it.value == value }
    }
}
