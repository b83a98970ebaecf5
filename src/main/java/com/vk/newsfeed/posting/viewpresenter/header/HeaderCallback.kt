package com.vk.newsfeed.posting.viewpresenter.header

/**
 * Hears the posting header: its views coming and going, and taps on the sender, close and done
 * buttons, besides the author picked from the list.
 */
interface HeaderCallback : OnAuthorSelectListener {

    fun onHeaderViewCreated()

    fun onHeaderViewReleased()

    fun onSenderClick()

    fun onCloseClick()

    fun onDoneClick()
}
