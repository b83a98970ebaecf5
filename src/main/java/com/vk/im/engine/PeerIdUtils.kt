package com.vk.im.engine

/**
 * Peer ids as the screens see them
 */
object PeerIdUtils {
    /**
     * A peer id kept as a long (a user's, a group's as negative, a chat's above 2000000000) is the peer id itself
     */
    @JvmStatic
    fun toPeerId(id: Long): Long = id
}
