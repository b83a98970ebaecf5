package com.vk.im.engine.models.messages

/**
 * Where a message is on its way to the server
 */
enum class MsgSyncState(val value: Int) {
    NONE(0),
    IN_PROGRESS(1),
    DONE(2),
    ERROR(3),
    REJECTED(4);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): MsgSyncState = values().first { it.value == value }
    }
}
