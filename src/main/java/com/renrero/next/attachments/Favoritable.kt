package com.renrero.next.attachments

/**
 * An attachment that can be kept in the user's bookmarks: the address and the line of text the
 * bookmark shows.
 */
interface Favoritable {
    fun getUrl(): String?

    fun getSubtitle(): String
}
