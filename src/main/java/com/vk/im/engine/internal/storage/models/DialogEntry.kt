package com.vk.im.engine.internal.storage.models

import com.vk.im.engine.models.dialogs.ChatSettings

/**
 * A dialog as the storage keeps it (the stored [com.vk.im.engine.models.dialogs.Dialog])
 */
interface DialogEntry {
    /**
     * A chat's settings; null for a dialog with a user or a group
     */
    val chatSettings: ChatSettings?
}
