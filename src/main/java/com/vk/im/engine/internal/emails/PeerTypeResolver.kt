package com.vk.im.engine.internal.emails

import com.vk.im.engine.models.PeerType
import com.vk.im.engine.utils.PeerUtils

/**
 * Tells a user, a group, a chat or an email apart by the range of its peer id
 */
internal object PeerTypeResolver {

    fun resolve(peerId: Int): PeerType = PeerUtils.getPeerType(peerId)
}
