/*
 * Runs the GetMembersCommand given through submitCommandDirect and returns its MembersInfo
 * unchanged.
 */
package com.vk.im.engine.commands.etc

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.models.MembersInfo

/**
 * Runs the [GetMembersCommand] given
 */
class GetMembersInfoCommand(private val cmd: GetMembersCommand) : Command<MembersInfo>() {
    override fun execute(env: ImEngine2): MembersInfo = env.submitCommandDirect(this, cmd)
}
