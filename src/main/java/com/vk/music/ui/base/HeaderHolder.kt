package com.vk.music.ui.base

import android.view.View

/**
 * A holder of a fixed view, such as a list's header: it shows nothing of the item bound to it.
 */
class HeaderHolder(view: View) : BaseHolder<Any>(view) {
    override fun bind(item: Any) = Unit
}
