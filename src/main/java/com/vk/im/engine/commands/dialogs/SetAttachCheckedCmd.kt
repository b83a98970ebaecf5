package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.utils.collection.IntArraySet

/**
 * Checks or unchecks an attach of the message being written; the checked ones are kept apart
 * from the links when the message is sent
 */
class SetAttachCheckedCmd(private val attachId: Int, private val checked: Boolean) : Command<Unit>() {

    override fun execute(env: ImEngine2) {
        synchronized(checkedIds) {
            if (checked) checkedIds.add(attachId) else checkedIds.remove(attachId)
        }
    }

    companion object {
        private val checkedIds = IntArraySet()
    }
}
