package com.vk.im.engine.models.attaches

/**
 * Whether an attach still has to be uploaded before its message can be sent
 */
enum class AttachSyncState(private val value: Int) {
    DONE(0),
    UPLOAD_REQUIRED(1),
    ERROR(2);

    fun toInt() = value

    val typeAsInt: Int get() = value

    companion object {
        @JvmStatic
        fun fromInt(value: Int): AttachSyncState = values().first { it.value == value }
    }
}
