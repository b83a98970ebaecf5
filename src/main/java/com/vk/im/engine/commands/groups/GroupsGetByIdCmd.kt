/*
 * Returns groups by id from local storage, from the network, or from both, depending on the
 * Source. CACHE reads storage only and records each id as missed or expired. ACTUAL reads the
 * cache first, requests only the missed and expired ids, and merges the reply into the cached map.
 * NETWORK requests every id. Network replies pass through GroupsMergeTask, and the groups fetched
 * are reported to the event notifier with the changer tag. An empty id collection returns an empty
 * map without touching storage or network.
 */
package com.vk.im.engine.commands.groups

import android.util.SparseArray
import com.vk.core.network.ServerTimeDiff
import com.vk.im.api.exceptions.VKApiException
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.internal.api_commands.groups.GroupsGetByIdApiCmd
import com.vk.im.engine.internal.merge.groups.GroupsMergeTask
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection
import java.io.IOException

class GroupsGetByIdCmd(
        private val ids: IntCollection,
        private val source: Source,
        private val awaitNetwork: Boolean,
        private val changerTag: Any?
) : Command<EntityIntMap<Group>>() {

    /**
     * This form does not wait for the network and passes no changer tag.
     */
    constructor(ids: IntCollection, source: Source) : this(ids, source, false, null)

    @Throws(VKApiException::class, IOException::class, InterruptedException::class)
    override fun execute(env: ImEngine2): EntityIntMap<Group> {
        if (ids.isEmpty()) {
            return EntityIntMap(0)
        }

        val result = when (source) {
            Source.CACHE -> loadCached(env, ids)
            Source.ACTUAL -> {
                val cachedResult = loadCached(env, ids)
                // If nothing is missed or expired, this set is empty and loadFromNetwork returns
                // an empty Result without making a request.
                val missing = cachedResult.groups.missedAndExpiredIds
                val network = loadFromNetwork(env, missing, awaitNetwork)

                // The return value of mergeFrom is unused and cachedResult.groups is returned, so
                // the fresh entries land in that map. changes holds only the network part.
                cachedResult.groups.mergeFrom(network.groups)

                Result(cachedResult.groups, network.changes)
            }
            Source.NETWORK -> loadFromNetwork(env, ids, awaitNetwork)
        }

        // loadCached always builds an empty changes map, so listeners hear only about groups that
        // came from the network.
        if (result.changes.hasData()) {
            env.eventNotifier.notifyGroups(changerTag, result.changes)
        }

        return result.groups
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupsGetByIdCmd) return false

        if (ids != other.ids) return false
        if (source != other.source) return false
        if (awaitNetwork != other.awaitNetwork) return false
        if (changerTag != other.changerTag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ids.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + awaitNetwork.hashCode()
        result = 31 * result + (changerTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GroupsGetByIdCmd(ids=$ids, source=$source, awaitNetwork=$awaitNetwork)"
    }

    /**
     * groups is what execute returns, and changes is what gets announced to listeners. Both
     * default to empty maps, which is the result when there is nothing to fetch.
     */
    private data class Result(
            val groups: EntityIntMap<Group> = EntityIntMap(0),
            val changes: EntityIntMap<Group> = EntityIntMap(0)
    )

    companion object {

        private fun loadCached(env: ImEngine2, ids: IntCollection): Result {
            val storage = env.storage

            // Freshness cutoff: a group whose syncTime is at or before this value counts as
            // expired. Example: serverTime 10000 and cacheLifetime 3000 give 7000, so syncTime
            // 7000 is expired and 7001 is fresh.
            val now = ServerTimeDiff.serverTime - env.cacheLifetime

            val groups = storage.groups.getByIds(ids)
            val missed = IntArraySet()
            val expired = IntArraySet()
            // Each requested id lands in at most one set. It is missed if storage lacks it,
            // expired if it is stale, and in neither set if it is fresh.
            ids.forEach(object : IntCollection.IdListener {
                override fun onItem(id: Int) {
                    val value = groups.get(id)
                    if (value == null) {
                        missed.add(id)
                    } else if (value.syncTime <= now) {
                        expired.add(id)
                    }
                }
            })

            // Expired groups stay in the map next to the two id sets, so a CACHE read still
            // returns stale values.
            val cached = EntityIntMap(groups, missed, expired)
            val changes = EntityIntMap<Group>(0)
            return Result(cached, changes)
        }

        @Throws(VKApiException::class, IOException::class, InterruptedException::class)
        private fun loadFromNetwork(env: ImEngine2, ids: IntCollection, awaitNetwork: Boolean): Result {
            if (ids.isEmpty()) {
                return Result()
            }

            val groups = GroupsGetByIdApiCmd(ids, awaitNetwork).call(env.apiManager)
            // The fetched groups pass through GroupsMergeTask against env. Its return value, cast
            // to Collection<Group>, is what gets keyed by id below.
            val result = GroupsMergeTask(groups).merge(env) as Collection<Group>
            val cached = EntityIntMap(SparseArray<Group>(result.size).apply {
                result.forEach { put(it.id, it) }
            })
            // Both maps start with the same entries: execute returns one and passes the other to
            // the event notifier.
            val changes = cached.copy()
            return Result(cached, changes)
        }
    }
}
