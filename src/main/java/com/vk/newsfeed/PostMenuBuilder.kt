package com.vk.newsfeed

import android.view.View
import android.widget.PopupMenu
import com.vk.dto.newsfeed.entries.Post
import com.renrero.next.R

/**
 * The "more" menu of a post card. Its item ids are the actions its caller runs: 0 opens the post
 * in the browser, 1 copies its link, 2 hides it (from discover), 3 and 4 follow or unfollow its
 * owner's posts.
 */
class PostMenuBuilder(private val post: Post) {

    private var fromDiscover = false
    private var showOwnerActions = true
    private var showAdminActions = true

    fun setFromDiscover(fromDiscover: Boolean) = apply { this.fromDiscover = fromDiscover }

    fun setShowOwnerActions(show: Boolean) = apply { showOwnerActions = show }

    fun setShowAdminActions(show: Boolean) = apply { showAdminActions = show }

    fun build(anchor: View): PopupMenu {
        val popup = PopupMenu(anchor.context, anchor)
        val menu = popup.menu
        menu.add(0, 1, 0, R.string.copy_link)
        menu.add(0, 0, 0, R.string.open_in_browser)
        if (fromDiscover) {
            menu.add(0, 2, 0, R.string.discover_hide)
        }
        if (showOwnerActions) {
            menu.add(0, 3, 0, R.string.subscribe_to_posts)
            menu.add(0, 4, 0, R.string.unsubscribe_from_posts)
        }
        return popup
    }
}
