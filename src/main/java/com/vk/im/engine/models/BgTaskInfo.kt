package com.vk.im.engine.models

/**
 * A background task as it is stored until it is done: its sequence number, when it was made, the id of its
 * serializer and its serialized form
 */
data class BgTaskInfo(val sequenceNumber: Int, val createdAt: Long, val taskType: String, val data: String)
