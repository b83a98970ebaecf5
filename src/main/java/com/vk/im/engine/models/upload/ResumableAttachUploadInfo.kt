package com.vk.im.engine.models.upload

/**
 * Where a resumable upload of an attach stands: the file sent, the server's session and the bytes it has
 */
data class ResumableAttachUploadInfo(
    val attachLocalId: Long,
    val targetFile: String,
    val targetFileRemovable: Boolean,
    val isPrepared: Boolean,
    val contentFileName: String,
    val contentType: String,
    val sessionId: String,
    val bytesUploaded: Long,
    val bytesTotal: Long
)
