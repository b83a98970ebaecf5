package com.vk.im.ui.components.attaches_history.attaches.model

import com.vk.im.ui.views.adapter.AttachListItem

/**
 * The row that ends the list while its next page loads
 */
class LoadingAttachItem : AttachListItem {
    override fun getAttachId() = 0

    override fun equals(other: Any?) = other is LoadingAttachItem

    override fun hashCode() = 0
}
