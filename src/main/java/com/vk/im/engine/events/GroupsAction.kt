package com.vk.im.engine.events

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.groups.Group

/**
 * Groups changed: their current state
 */
class GroupsAction(changerTag: Any?, val groups: EntityIntMap<Group>) : EngineEvent(changerTag)
