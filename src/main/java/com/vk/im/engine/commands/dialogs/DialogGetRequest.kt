/*
 * Holds a DialogGetCmd and runs it from inside itself through submitCommandDirect, returning the
 * wrapped command's result unchanged.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog

/**
 * Runs the [DialogGetCmd] given
 */
class DialogGetRequest(val cmd: DialogGetCmd) : Command<EntityIntMap<Dialog>>() {

    /**
     * This constructor builds a command that does not wait for the network and has no changer tag.
     */
    constructor(dialogId: Int, source: Source) : this(DialogGetCmd(dialogId, source, false, null))

    override fun execute(env: ImEngine2): EntityIntMap<Dialog> = env.submitCommandDirect(this, cmd)
}
