package com.vk.newsfeed.posting.viewpresenter.header

import com.vk.sharing.target.Target

/**
 * Told which of the post's possible authors (the user or a community they run) was tapped.
 */
interface OnAuthorSelectListener {
    fun onTargetClick(target: Target)
}
