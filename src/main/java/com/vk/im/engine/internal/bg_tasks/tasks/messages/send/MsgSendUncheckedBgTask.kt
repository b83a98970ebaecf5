package com.vk.im.engine.internal.bg_tasks.tasks.messages.send

import com.vk.im.api.ApiExtendedRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.internal.TaskKeys
import com.vk.im.engine.internal.bg_tasks.BgTask

class MsgSendUncheckedBgTask(val peerId: Int, val message: String, val attachment: String) :
    BgTask() {
    /**
     * There is one queue name per peer, fixed at construction.
     */
    private val queueName = TaskKeys.msgSendNetworkKey(peerId)

    override fun getTaskName(): String {
        return queueName
    }

    override fun getTimeout(engine: ImEngine2): Long {
        return engine.config.sessionTimeout
    }

    /**
     * Rejection does nothing, whatever the error, including cancellation.
     */
    override fun onRejected(engine: ImEngine2, error: Throwable?) {
    }

    override fun onExecute(engine: ImEngine2) {
        val request = ApiExtendedRequest.Builder()
            .method("messages.send")
            .param("peer_id", peerId)
            .param("random_id", engine.storageManager.sequence.next())
            .param("message", message)
            .param("attachment", attachment)
            .version("5.84")
            .param(1)
            .awaitNetwork(true)
            .build<ApiExtendedRequest>()
        engine.apiManager.execute(request) { it }
    }

    /**
     * Equality and hashCode cover peerId, message and attachment only.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MsgSendUncheckedBgTask

        if (peerId != other.peerId) return false
        if (message != other.message) return false
        if (attachment != other.attachment) return false

        return true
    }

    override fun hashCode(): Int {
        var result = peerId
        result = 31 * result + message.hashCode()
        result = 31 * result + attachment.hashCode()
        return result
    }


    /**
     * The message and attachment are left out of this text.
     */
    override fun toString(): String {
        return "MsgSendUncheckedBgTask(peerId=$peerId)"
    }
}
