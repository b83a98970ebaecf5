package com.vk.newsfeed.posting.viewpresenter.options

import java.util.Date

/**
 * What the post options ask of the screen: a date picked for the post, starting from the given
 * one.
 */
interface PostOptionsCallbacks {
    fun onDateRequested(date: Date?)
}
