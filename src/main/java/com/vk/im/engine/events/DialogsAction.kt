package com.vk.im.engine.events

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.dialogs.Dialog

/**
 * Dialogs changed: their current state
 */
class DialogsAction(changerTag: Any?, val dialogs: EntityIntMap<Dialog>) : EngineEvent(changerTag)
