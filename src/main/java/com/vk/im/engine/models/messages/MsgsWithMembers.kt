package com.vk.im.engine.models.messages

/**
 * Messages with their members: the same as [MsgsExt]
 */
typealias MsgsWithMembers = MsgsExt
