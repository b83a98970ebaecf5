package com.vk.im.engine.models.attaches

/**
 * An attach that has an id of its own on the server
 */
interface AttachWithId : Attach {
    val id: Int

    fun link(): String = url
}
