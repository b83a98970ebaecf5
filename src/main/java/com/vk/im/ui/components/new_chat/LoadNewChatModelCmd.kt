/*
 * Builds the starting NewChatState for a chat about to be created. execute adds the current user's
 * id to the chosen ids and passes them to load. load fetches them all in one SourceCacheCommand
 * lookup with Source.ACTUAL, keeps the current user apart as admin, and lists the other users in
 * the order of userIds.
 */
package com.vk.im.ui.components.new_chat

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.users.SourceCacheCommand
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.toIntCollection

class LoadNewChatModelCmd(val userIds: List<Int>) : Command<NewChatState>() {

    override fun execute(env: ImEngine2): NewChatState {
        val myId = env.getUserId()
        val users = ArrayList(userIds)
        // The current user is added so that the same lookup also returns the admin.
        users.add(myId)
        return load(Source.ACTUAL, env, users.toIntCollection(), myId)
    }

    private fun load(source: Source, env: ImEngine2, ids: IntCollection, myId: Int): NewChatState {
        val cache = env.runCommand(this, SourceCacheCommand(ids, source))
        val admin = cache.cached.get(myId)
        // After being read as admin, the current user is taken out of the cached map; the fold
        // below skips that id as well.
        cache.cached.remove(myId)
        // The state gets its own copy of userIds, so later changes to the state's ids don't touch
        // this command's list.
        return NewChatState(ArrayList(userIds),
                admin,
                userIds.fold(ArrayList<User>(userIds.size)) { users: MutableList<User>, userId: Int ->
                    if (myId != userId) {
                        // Users missing from the cache are shown with only their id
                        users.add(cache.cached.get(userId) ?: User(userId))
                    }
                    users
                }, null, 8)
    }

    override fun toString(): String {
        return "LoadNewChatModelCmd(userIds=$userIds)"
    }

    /**
     * Two commands are equal when their userIds lists are equal, and hashCode below uses that same
     * list.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LoadNewChatModelCmd

        if (userIds != other.userIds) return false

        return true
    }

    override fun hashCode(): Int {
        return userIds.hashCode()
    }

}
