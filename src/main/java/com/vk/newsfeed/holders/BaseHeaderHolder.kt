package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.newsfeed.controllers.NewsEntryActions
import com.renrero.next.R

/**
 * An entry's header with its options button: the button's menu hides the entry from the news, a
 * tap elsewhere is the entry's own click.
 */
abstract class BaseHeaderHolder(layout: Int, parent: ViewGroup) : NewsEntryHolder<NewsEntry>(layout, parent) {

    fun showDropDownMenu(anchor: View) {
        val menu = PopupMenu(anchor.context, anchor)
        menu.menu.add(R.string.hide_from_newsfeed)
        menu.setOnMenuItemClickListener {
            NewsEntryActions.hideEntry(anchor.context, item, sourceTag)
            true
        }
        menu.show()
    }

    fun onItemClick() {
        onClick()
    }
}
