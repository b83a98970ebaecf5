package com.vk.im.engine.events

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.emails.Email

/**
 * Emails changed: their current state
 */
class EmailsAction(changerTag: Any?, val emails: EntityIntMap<Email>) : EngineEvent(changerTag)
