package com.vk.im.engine.models.dialogs

/**
 * Which dialogs a list shows; [id] is what is stored for it
 */
enum class DialogsFilter(val id: Int) {
    ALL(0),
    /**
     * Only the dialogs with unread messages
     */
    UNREAD(1)
}
