package com.renrero.next.utils

import android.content.Context
import android.os.Bundle
import com.vk.common.links.LinkHandler
import com.renrero.next.fragments.board.BoardTopicFragment

/**
 * Opens a link that a feed item or a profile shows, in the app that views it. The place it was shown
 * (referrer) and the link's extras are taken as its callers give them; nothing here reads them.
 */
object LinkOpener {

    /** False, with nothing opened, when there is no link. */
    @JvmStatic
    @JvmOverloads
    fun open(context: Context, url: String?, referrer: String? = null, extras: Bundle? = null): Boolean {
        if (url.isNullOrEmpty()) return false
        LinkHandler.open(context, url)
        return true
    }

    /** A community's board topic (a post of type "topic"), from its start. */
    @JvmStatic
    fun open(context: Context, groupId: Int, topicId: Int, commentId: Int, referrer: String?) {
        BoardTopicFragment.Builder(topicId, groupId, null).start(context)
    }
}
