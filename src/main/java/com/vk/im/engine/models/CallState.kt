package com.vk.im.engine.models

/**
 * How a call in a message ended
 */
enum class CallState(val id: Int) {
    DONE(0),
    CANCELLED(1),
    DECLINED(2),
    MISSED(3);

    companion object {
        @JvmStatic
        fun fromInt(id: Int): CallState? = values().firstOrNull { it.id == id }
    }
}
