package com.vk.im.engine.models

/**
 * Where a user is online from, if at all
 */
enum class Online(val value: Int) {
    NONE(0),
    WEB(1),
    MOBILE(2),
    VK_MOBILE(3);

    companion object {
        @JvmStatic
        fun fromInt(value: Int): Online = values().firstOrNull { it.value == value } ?: NONE
    }
}
