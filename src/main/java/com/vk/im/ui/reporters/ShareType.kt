package com.vk.im.ui.reporters

/**
 * Where a message's sharing started: its share button or the forward action of its menu
 */
enum class ShareType {
    BUTTON,
    MSG_ACTION
}
