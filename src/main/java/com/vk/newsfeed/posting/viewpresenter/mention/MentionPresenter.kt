package com.vk.newsfeed.posting.viewpresenter.mention

import android.view.View
import com.vk.newsfeed.posting.PostingHost
import com.vk.newsfeed.posting.PostingViewPart

/**
 * Mentions in the post's text: opening one puts the mention sign at the cursor, where the user
 * goes on with a name or a screen name.
 */
class MentionPresenter : PostingViewPart<PostingHost> {
    private var host: PostingHost? = null

    fun bind(host: PostingHost?) {
        this.host = host
    }

    fun startMention() {
        host?.textPresenter?.insertText("@")
        host?.showKeyboard()
    }

    override fun bindViews(root: View) {}

    override fun release() {}
}
