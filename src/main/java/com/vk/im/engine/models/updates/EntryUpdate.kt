package com.vk.im.engine.models.updates

/**
 * A change of a user's entry the server told of: the user's id, where the user is online from
 * (an [com.vk.im.engine.models.Online] value) and when the user was last seen
 */
class EntryUpdate(val id: Int, val value: Int, val data: Long)
