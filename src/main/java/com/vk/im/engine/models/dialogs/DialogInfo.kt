package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.WritePermission
import com.vk.im.engine.models.conversations.PushSettings

/**
 * What a dialog list shows of a dialog: its peer, title, photo, unread count, notification settings and write permission
 */
class DialogInfo(
        val id: Int = 0,
        val peerType: PeerType = PeerType.UNKNOWN,
        val peerId: Int = 0,
        val title: String = "",
        val photo: ImageList = ImageList(),
        val countUnread: Int = 0,
        val notifications: PushSettings = PushSettings(),
        val writePermission: WritePermission = WritePermission.ENABLED,
        val flagA: Boolean = false,
        val flagB: Boolean = false,
        val flagC: Boolean = false,
        val flagD: Boolean = false,
        val flagE: Boolean = false,
        val flagF: Boolean = false
)
