/*
 * Gets users by id from storage and sorts the asked ids into missed and expired. For the ACTUAL
 * and NETWORK sources it loads users from the server, merges them into storage in a transaction
 * and into the result, and notifies listeners. An empty id collection returns an empty map at
 * once.
 */
package com.vk.im.engine.commands.users

import android.util.SparseArray
import com.vk.core.network.ServerTimeDiff
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.internal.api_commands.users.UsersGetByIdApiCmd
import com.vk.im.engine.internal.merge.users.UsersMergeTask
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Users by id, from the source given: the stored ones, and for [Source.ACTUAL] the missed and out of
 * date ones loaded from the server; those loaded are stored and told to the listeners
 */
open class SourceCacheCommand @JvmOverloads constructor(
        private val ids: IntCollection,
        private val source: Source,
        private val awaitNetwork: Boolean = false,
        private val changerTag: Any? = null
) : Command<EntityIntMap<User>>() {

    override fun execute(env: ImEngine2): EntityIntMap<User> {
        if (ids.isEmpty()) return EntityIntMap(0)
        val users = env.storageManager.database().users()
        val cached = users.getById(ids)
        // A user synced at or before this point is expired: server time 10000 with lifetime 3000
        // makes 7000 the cut, so syncTime 7000 expires and 7001 does not.
        val outdated = ServerTimeDiff.serverTime - env.cacheLifetime
        val missed = IntArraySet()
        val expired = IntArraySet()
        ids.forEach(object : IntCollection.IdListener {
            override fun onItem(id: Int) {
                val user = cached.get(id)
                if (user == null) missed.add(id) else if (user.syncTime <= outdated) expired.add(id)
            }
        })
        val result = EntityIntMap(cached, missed, expired)
        // CACHE returns the stored users with their gaps marked; ACTUAL loads only missed and
        // expired ids; NETWORK reloads every asked id.
        val load = when (source) {
            Source.CACHE -> return result
            Source.ACTUAL -> result.missedAndExpiredIds
            Source.NETWORK -> ids
        }
        if (load.isEmpty()) return result
        val loaded = UsersGetByIdApiCmd(load, awaitNetwork).call(env.apiContext)
        env.storageManager.execTransaction<Any> { UsersMergeTask(loaded, ServerTimeDiff.serverTime).merge(env) }
        val changes = EntityIntMap(loaded)
        result.mergeFrom(changes)
        // Listeners hear only when the server returned users.
        if (changes.hasData()) env.changeNotifier.notifyUsers(changerTag, changes)
        return result
    }

    override fun toString() = "SourceCacheCommand(ids=$ids, source=$source)"
}
