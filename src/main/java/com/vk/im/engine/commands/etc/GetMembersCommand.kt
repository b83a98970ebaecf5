/*
 * The Builder gathers ids, source, await flag and changer tag; the defaults are empty ids, CACHE,
 * no waiting and no tag. execute runs the users command and then the groups command, each with the
 * same settings and the matching id list. It pairs their results in a MembersInfo.
 */
package com.vk.im.engine.commands.etc

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.groups.GroupsGetByIdCmd
import com.vk.im.engine.commands.users.SourceCacheCommand
import com.vk.im.engine.models.ContentIds
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.Source

/**
 * The users and groups of the ids given, from the source given
 */
class GetMembersCommand private constructor(
        val ids: ContentIds,
        val source: Source,
        val isAwaitNetwork: Boolean,
        val changerTag: Any?
) : Command<MembersInfo>() {

    override fun execute(env: ImEngine2): MembersInfo {
        // Users are loaded before groups, so an exception from the users command stops the groups
        // from being loaded.
        val users = env.submitCommandDirect(this, SourceCacheCommand(ids.userIds, source, isAwaitNetwork, changerTag))
        val groups = env.submitCommandDirect(this, GroupsGetByIdCmd(ids.groupIds, source, isAwaitNetwork, changerTag))
        return MembersInfo(users, groups)
    }

    class Builder {
        /**
         * Each builder gets its own empty ContentIds, so calling build() without setIds passes
         * empty id lists.
         */
        private var ids = ContentIds()
        private var source = Source.CACHE
        private var isAwaitNetwork = false
        private var changerTag: Any? = null

        fun setIds(ids: ContentIds) = apply { this.ids = ids }
        fun setSource(source: Source) = apply { this.source = source }
        fun setAwaitNetwork(isAwaitNetwork: Boolean) = apply { this.isAwaitNetwork = isAwaitNetwork }
        fun setChangerTag(changerTag: Any?) = apply { this.changerTag = changerTag }
        fun build() = GetMembersCommand(ids, source, isAwaitNetwork, changerTag)
    }
}
