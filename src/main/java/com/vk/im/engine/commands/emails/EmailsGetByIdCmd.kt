/*
 * Fetches emails by id from the local store, from the network, or from both, and notifies
 * listeners about network results. In the combined mode the cache lookup runs first, only the ids
 * it lacks are requested remotely, and the remote results are merged into the cached map. Network
 * responses are saved to storage before they are returned. They also form the change set sent with
 * changerTag.
 */
package com.vk.im.engine.commands.emails

import com.vk.core.extensions.containsKey
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.internal.api_commands.emails.GetEmailsCommand
import com.vk.im.engine.internal.merge.emails.EmailsMerger
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection

class EmailsGetByIdCmd(private val ids: IntCollection,
                       private val source: Source,
                       private val awaitNetwork: Boolean,
                       private val changerTag: Any?) : Command<EntityIntMap<Email>>() {

    /**
     * Defaults to not awaiting the network and to no changer tag.
     */
    constructor(ids: IntCollection, source: Source) : this(ids, source, false, null)

    override fun execute(env: ImEngine2): EntityIntMap<Email> {
        // Empty input returns an empty map without touching storage or the network.
        if (ids.isEmpty()) return EntityIntMap(0)

        val emails = when (source) {
            Source.CACHE -> loadEmailsFromCache(env, ids)
            Source.ACTUAL -> {
                val cached = loadEmailsFromCache(env, ids)
                val fromApi = loadEmailsFromNetwork(env, cached.emails.missedAndExpiredIds, awaitNetwork)
                // The result holds both cache hits and fetched entries, but only the fetched ones
                // are reported as changes.
                cached.emails.mergeFrom(fromApi.emails)
                Result(cached.emails, fromApi.changes)
            }
            Source.NETWORK -> loadEmailsFromNetwork(env, ids, awaitNetwork)
        }

        // Cache-only reads start with an empty change set, so whether a notification is sent
        // depends on what the network returned.
        if (emails.changes.hasData()) {
            env.eventNotifier.notifyEmails(changerTag, emails.changes)
        }

        return emails.emails
    }

    private fun loadEmailsFromCache(env: ImEngine2, ids: IntCollection): Result {
        val emails = env.storage.emails.getByIds(ids)
        val missedIds = IntArraySet()
        val expiredIds = IntArraySet()
        ids.forEach {
            // Ids with no stored email are marked missed. For example, asking for 1, 2 and 3 with
            // only 2 stored marks 1 and 3.
            if (emails[it] == null) {
                missedIds.add(it)
            }
        }

        return Result(
                emails = EntityIntMap(emails, missedIds, expiredIds),
                changes = EntityIntMap()
        )
    }

    private fun loadEmailsFromNetwork(env: ImEngine2, ids: IntCollection, awaitNetwork: Boolean): Result {
        // Skips the API call when nothing needs fetching, as happens when the cache covered every
        // id.
        if (ids.isEmpty()) return Result()

        val command = GetEmailsCommand(ids, awaitNetwork)
        val response = command.call(env.apiContext)

        // save to storage
        val merger = EmailsMerger(response)
        merger.merge(env)

        // ids absent from the response are missed
        val missedIds = IntArraySet()
        val expiredIds = IntArraySet()
        ids.forEach {
            if (!response.containsKey(it)) {
                missedIds.add(it)
            }
        }

        val emails = EntityIntMap(response, missedIds, expiredIds)

        return Result(
                emails = emails,
                changes = emails.copy()
        )
    }

    private data class Result(val emails: EntityIntMap<Email> = EntityIntMap(0),
                              val changes: EntityIntMap<Email> = EntityIntMap(0))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EmailsGetByIdCmd

        /**
         * changerTag is left out, so commands that differ only in their tag are equal.
         */
        if (ids != other.ids) return false
        if (source != other.source) return false
        if (awaitNetwork != other.awaitNetwork) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ids.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + awaitNetwork.hashCode()
        return result
    }

    override fun toString(): String {
        return "EmailsGetByIdCmd(ids=$ids, source=$source, awaitNetwork=$awaitNetwork)"
    }
}
