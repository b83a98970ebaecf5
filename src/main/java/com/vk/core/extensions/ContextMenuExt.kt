package com.vk.core.extensions

import android.support.annotation.StringRes
import android.view.MenuItem
import android.widget.PopupMenu

/**
 * Items of a popup menu by id and title.
 */
object ContextMenuExt {
    @JvmStatic
    fun addItem(menu: PopupMenu, id: Int, @StringRes title: Int): MenuItem = menu.menu.add(0, id, 0, title)
}
