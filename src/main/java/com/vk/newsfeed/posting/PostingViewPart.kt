package com.vk.newsfeed.posting

import android.view.View

/**
 * One part of the posting screen (header, text, attachments, options ...): PostingFragment binds
 * each part to its view when the view is created and releases it when the view goes. P is the
 * presenter the part works with. The contracts name it MvpContract.View.
 */
interface PostingViewPart<P> {

    fun bindViews(root: View)

    fun release()
}
