package com.vk.im.engine.models.chats

import com.vk.im.engine.models.dialogs.Dialog

/**
 * A chat and the link that invites to it
 */
data class ChatInviteLinkResult(val dialog: Dialog, val link: String)
