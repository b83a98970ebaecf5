package com.vk.im.engine.models.attaches.upload

/**
 * The story an upload made
 */
data class StoryUploadResult(val id: Int, val ownerId: Int, val accessKey: String)
