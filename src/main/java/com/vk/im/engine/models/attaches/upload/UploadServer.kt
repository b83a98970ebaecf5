package com.vk.im.engine.models.attaches.upload

/**
 * Where a photo is uploaded to, as photos.getMessagesUploadServer gives it
 */
data class UploadServer(val uploadUrl: String, val albumId: Int, val userId: Int)
