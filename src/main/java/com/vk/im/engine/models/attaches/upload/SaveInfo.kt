package com.vk.im.engine.models.attaches.upload

/**
 * A saved document (a file, a voice message, a graffiti): its id, owner and link
 */
data class SaveInfo(val id: Int, val ownerId: Int, val url: String)
