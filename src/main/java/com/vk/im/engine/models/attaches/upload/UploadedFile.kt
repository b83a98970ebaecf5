package com.vk.im.engine.models.attaches.upload

/**
 * The upload server's answer for a photo, which the save call takes as it is
 */
data class UploadedFile(val server: String, val photo: String, val hash: String)
