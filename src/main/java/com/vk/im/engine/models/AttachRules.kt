package com.vk.im.engine.models

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.messages.Msg

/**
 * An item known by its id: a user, an attach in a history list
 */
interface AttachRules {
    val id: Int

    object UserInfoHelper {
        /**
         * Only own messages show whether they were sent and read
         */
        @JvmStatic
        fun hasStatus(msg: Msg): Boolean = msg.isOutgoing()

        /**
         * An attach is synced when its upload is not done yet
         */
        @JvmStatic
        fun isSyncable(attach: Attach): Boolean = attach.syncState != AttachSyncState.DONE

        /**
         * An attach can be opened once its upload is done
         */
        @JvmStatic
        fun isAvailable(attach: Attach): Boolean = attach.syncState == AttachSyncState.DONE
    }
}
