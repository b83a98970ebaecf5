package com.vk.im.engine.events

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.users.User

/**
 * Users changed (their online state among others): their current state
 */
class ChatTypingAction(changerTag: Any?, val info: EntityIntMap<User>) : EngineEvent(changerTag)
