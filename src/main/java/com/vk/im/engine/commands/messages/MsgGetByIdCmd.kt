package com.vk.im.engine.commands.messages

import android.util.SparseArray
import com.vk.core.extensions.merge
import com.vk.core.extensions.valuesList
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.internal.api_commands.messages.MessagesGetByIdApiCommand
import com.vk.im.engine.internal.merge.messages.MessagesMergeCommand
import com.vk.im.engine.internal.storage.StorageManager
import com.vk.im.engine.internal.storage.StorageTransaction
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.emptyIntList
import com.vk.im.engine.utils.collection.intListFromSequence

/**
 * Команда для получения сообщений по признаку [Msg.id]
 *
 * В результате выполнения команды ВСЕГДА возвращается мэп объектов. В мапе могут отсутствовать
 * запрошенные объекты в том случае, если они не были найдены.
 *
 * Изменения, полученные с сервера, передаются в [ImEngine2.changeNotifier] вместе с [changerTag].
 *
 * Поведение в зависимости от [source] и наличия соответствующих объектов:
 *
 * 1) [Source.CACHE]:
 *    - если объект существует на диске, тогда запрашиваемый объект возвращается; если его фаза
 *      не совпадает с текущей, он помечается как устаревший.
 *    - если объект не существует, то в результат команды он также не попадёт и будет помечен
 *      как отсутствующий.
 *    - обновление данных с сервера НЕ будет выполнено.
 *
 * 2) [Source.ACTUAL]:
 *    - объекты загружаются с диска так же, как в случае [Source.CACHE].
 *    - отсутствующие и устаревшие объекты загружаются с сервера и объединяются с результатом.
 *
 * 3) [Source.NETWORK]:
 *    - отправленные сообщения загружаются с сервера, неотправленные берутся с диска.
 */
data class MsgGetByIdCmd(
        val msgLocalIds: IntCollection = emptyIntList(),
        private val source: Source = Source.CACHE,
        private val isAwaitNetwork: Boolean = false,
        private val changerTag: Any ?= null
) : Command<EntityIntMap<Msg>>() {
    override fun execute(env: ImEngine2): EntityIntMap<Msg> {
        // An empty request returns an empty map at once, with no storage transaction, no server
        // request and no change notification.
        if (msgLocalIds.isEmpty()) return EntityIntMap()

        val result = when (source) {
            Source.CACHE -> loadFromCache(env, msgLocalIds)
            Source.ACTUAL -> {
                val cacheStorageResult = loadFromCache(env, msgLocalIds)
                // Only ids that are missed or phase-expired go to the server. If every cached
                // message is current, the network step is skipped and an empty change map stands
                // in.
                val networkStorageResult = if (cacheStorageResult.msgs.hasMissedOrExpired()) {
                    val expiredIds = cacheStorageResult.msgs.missedAndExpiredIds
                    loadFromNetwork(env, expiredIds, isAwaitNetwork)
                } else {
                    Result(EntityIntMap(), EntityIntMap())
                }
                // Server results are merged into the cache map by id, so current cache entries
                // stay and missed or expired ids take the server version where one came back.
                cacheStorageResult.msgs.mergeFrom(networkStorageResult.msgs)
                Result(cacheStorageResult.msgs, networkStorageResult.changes)
            }
            Source.NETWORK -> {
                val networkStorageResult = loadFromNetwork(env, msgLocalIds, isAwaitNetwork)
                networkStorageResult
            }
        }

        // Listeners hear only about messages merged from the server. A pure cache read produces no
        // notification.
        if (result.changes.hasData()) {
            env.changeNotifier.notifyMessages(changerTag, result.changes.values)
        }
        return result.msgs
    }

    private data class Result(
            val msgs: EntityIntMap<Msg>,
            val changes: EntityIntMap<Msg>
    )

    private fun loadFromCache(env: ImEngine2, msgLocalIds: IntCollection): Result {
        /**
         * Messages and the phase are read in one transaction, so each message's phaseId is
         * compared against the phase current at the time of the same read.
         */
        val storageResult = env.storageManager.execTransaction(object : StorageTransaction<CacheRawResult> {
            override fun execute(sm: StorageManager): CacheRawResult {
                val msgs = sm.database().msgs().getByIds(msgLocalIds)
                val phase = sm.system().phase
                return CacheRawResult(msgs, phase)
            }
        })
        val msgs = EntityIntMap<Msg>(msgLocalIds.size())
        msgLocalIds.forEach(object : IntCollection.IdListener {
            override fun onItem(id: Int) {
                val msg = storageResult.msgs[id]
                if (msg == null) {
                    // An id with no stored row is left out of the map and recorded as missed,
                    // which makes the ACTUAL path request it from the server.
                    msgs.clearMissed(id)
                } else {
                    msgs.put(id, msg)

                    // Проверка актуальности
                    val isExpired = (msg.phaseId != storageResult.phase)
                    // For example, a message stored with phaseId 3 while the system phase is 4 is
                    // still returned, but flagged expired.
                    msgs.clearExpiredIf(id, isExpired)
                }
            }
        })
        return Result(msgs, EntityIntMap())
    }

    private data class CacheRawResult(
            val msgs: SparseArray<Msg>,
            val phase: Int
    )

    private fun loadFromNetwork(env: ImEngine2, msgLocalIds: IntCollection, isAwaitNetwork: Boolean): Result {
        val msgsCached = env.storageManager.database().msgs().getByIds(msgLocalIds)
        /**
         * Unsent messages are taken only from the local database. Only sent ones are requested by
         * their vkId.
         */
        val newMsgs = msgsCached.valuesList().filter { it.isNotSent() }
        val vkIds = msgsCached
                .valuesList()
                .asSequence()
                .filter { it.isSent() }
                .intListFromSequence { it.vkId }

        val apiResponse = MessagesGetByIdApiCommand(vkIds, isAwaitNetwork).call(env.apiContext)

        val msgsNetwork = MessagesMergeCommand(apiResponse.valuesList()).execute(env)

        val expectedLocalMap = SparseArray<Msg>(newMsgs.size).apply { newMsgs.forEach { put(it.id, it) } }
        val actualLocalMap = SparseArray<Msg>(msgsNetwork.size).apply { msgsNetwork.forEach { put(it.id, it) } }
        /**
         * The result joins the local unsent entries with the merged server entries, both keyed by
         * local id.
         */
        val actualMap = expectedLocalMap.merge(actualLocalMap)

        /**
         * The change map carries only server-merged messages, never local unsent ones.
         */
        return Result(
                EntityIntMap(actualMap),
                EntityIntMap(SparseArray<Msg>(msgsNetwork.size).apply { msgsNetwork.forEach { put(it.id, it) } })
        )
    }
}
