package com.vk.im.ui.views.adapter

/**
 * An item of an attachments list; its attach id tells items apart when lists are compared
 */
interface AttachListItem {
    fun getAttachId(): Int
}
