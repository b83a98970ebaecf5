package com.vk.im.engine.models.messages

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.MembersInfo

/**
 * Messages by local id, with the users, groups and emails they name
 */
class MsgsExt(val msgs: EntityIntMap<Msg> = EntityIntMap(), val info: MembersInfo = MembersInfo())
