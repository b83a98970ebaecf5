package com.vk.im.engine.models.attaches

import com.vk.im.engine.models.AttachRules

/**
 * An attach that may have to be uploaded before its message is sent
 */
interface AttachSyncable : Attach {
    val isSyncable: Boolean get() = AttachRules.UserInfoHelper.isSyncable(this)
}
