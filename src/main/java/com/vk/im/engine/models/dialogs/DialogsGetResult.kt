package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.MembersInfo

/**
 * A page of the dialog list, with the users and groups its dialogs and latest messages name
 */
class DialogsGetResult(val history: DialogsHistory, val membersInfo: MembersInfo)
