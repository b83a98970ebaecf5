/*
 * Holds one menu row's view type, id and bound object.
 */
package com.vk.menu

data class MenuViewItem(
    val itemViewType: Int,
    val itemId: Int,
    val bindObject: Any?
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var position: Int = 0
}
