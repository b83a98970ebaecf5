/*
 * A background task that changes whether a group may send messages. It calls the allow or deny API
 * command, then stores the new flag and its version and emits a group-changed notification. On
 * rejection, only the version is stored and the flag keeps its old value, but the same
 * notification is still sent. Instances come from the nested Builder, whose values the private
 * constructor checks and copies. The task name is built from the group id.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.groups

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.internal.GroupIds
import com.vk.im.engine.internal.TaskKeys
import com.vk.im.engine.internal.api_commands.messages.AllowMessagesFromCommand
import com.vk.im.engine.internal.api_commands.messages.DenyMessagesFromCommand
import com.vk.im.engine.internal.bg_tasks.BgTask

internal class GroupMsgReceiveEnabledChangeTask : BgTask {

    companion object {
        /**
         * The tag passed with every group-change notification this task emits.
         */
        private const val queueTag = "a"
    }

    val groupId: Int

    val allowMessages: Boolean

    /**
     * Версия обновления флага доступности сообщений из группы
     */
    val version: Int


    /**
     * @param builder параметры запроса
     */
    private constructor(builder: Builder) {
        // Ids that GroupIds.isValid refuses make build() throw IllegalArgumentException, so no
        // task ever holds such an id.
        if (!GroupIds.isValid(builder.groupId)) {
            throw IllegalArgumentException("Illegal groupId value: " + builder.groupId)
        }
        this.groupId = builder.groupId
        this.allowMessages = builder.isAllowMessages
        this.version = builder.version
    }


    public override fun onRejected(env: ImEngine2, reason: Throwable?) {
        val storage = env.storage

        // Moves the stored version to this update even though the flag was not applied.
        storage.groups.setMsgReceiveEnabledVersion(groupId, version)

        env.changeNotifier.emitGroupChanged(queueTag, groupId)
    }


    public override fun onExecute(env: ImEngine2) {
        val apiContext = env.apiContext
        val storage = env.storage

        // выполняем запрос
        if (allowMessages) {
            // Both commands wait for the network. If execute throws, the storage writes and the
            // notification below are skipped.
            AllowMessagesFromCommand.Builder()
                .groupId(groupId)
                .awaitNetwork(true)
                .build().execute(apiContext)
        } else {
            DenyMessagesFromCommand.Builder()
                .groupId(groupId)
                .awaitNetwork(true)
                .build().execute(apiContext)
        }

        // Storage changes only after the request returns: first the flag, then its version.
        storage.groups.setMsgReceiveEnabled(groupId, allowMessages)
        storage.groups.setMsgReceiveEnabledVersion(groupId, version)

        env.changeNotifier.emitGroupChanged(queueTag, groupId)
    }


    override fun getTaskName(): String {
        return TaskKeys.groupsMsgReceiveEnabledKey(groupId)
    }


    override fun toString(): String {
        return "GroupsMsgReceiveEnabledChangeBgTask(groupId=$groupId)"
    }

    /**
     * Collects groupId, the allow flag and the version through chained setters. Fields never set
     * keep 0 or false, and the groupId is then checked when build() is called.
     */
    internal class Builder {
        var groupId: Int = 0
            private set
        var isAllowMessages: Boolean = false
            private set
        var version: Int = 0
            private set

        fun setGroupId(groupId: Int): Builder {
            this.groupId = groupId
            return this
        }

        fun setAllowMessages(allowMessages: Boolean): Builder {
            this.isAllowMessages = allowMessages
            return this
        }

        fun setVersion(version: Int): Builder {
            this.version = version
            return this
        }


        fun build(): GroupMsgReceiveEnabledChangeTask {
            return GroupMsgReceiveEnabledChangeTask(this)
        }
    }
}
