/*
 * Immutable navigation-bar entry carrying image, stickerId and selection state, always view type
 * 0.
 */
package com.vk.stickers.items

import com.vk.common.list.ListItem

data class StickerNavigationRecyclerItem(
        val image: String?,
        val stickerId: Int,
        val selected: Boolean = false
) : ListItem() {

    override fun getViewType(): Int = 0

}
