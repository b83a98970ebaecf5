package com.vk.im.engine.internal.merge.dialogs

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.collection.IntArrayList

/**
 * Brings a stored dialog up to the server's state
 */
object DialogsMerger {

    /**
     * Only a stored dialog is merged: one not stored yet is loaded when the list shows it
     */
    @JvmStatic
    fun shouldMerge(env: ImEngine2, dialogId: Int): Boolean =
            env.storageManager.database().dialogs().getByIds(IntArrayList.of(dialogId)).get(dialogId) != null

    fun merge(env: ImEngine2, dialogId: Int, changerTag: Any?) {
        DialogGetCmd(dialogId, Source.NETWORK, false, changerTag).execute(env)
    }
}
