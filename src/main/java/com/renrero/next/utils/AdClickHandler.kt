package com.renrero.next.utils

import android.content.Context
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.webapp.BaseWebAppFragment
import com.renrero.next.api.ButtonAction
import com.renrero.next.data.PostInteract

/**
 * The ads' links. No ad service is here: only the promotion page of a post, a page of the web
 * app, and the links of snippets' buttons; an ad's own shows and clicks reach no ad service.
 */
object AdClickHandler {

    /** An ad was shown: no ad service counts it here. */
    @JvmStatic
    fun onShown(ad: ShitAttachment) {
    }

    /** An ad was tapped: without an ad service it has no page to open. */
    @JvmStatic
    fun onClick(context: Context, ad: ShitAttachment) {
    }

    /** A snippet's button: opens its address, with the post's track code as the referrer. */
    @JvmStatic
    fun handleClick(context: Context, button: ButtonAction, postInteract: PostInteract?) {
        if (!button.url.isNullOrEmpty()) LinkOpener.open(context, button.url, postInteract?.trackCode)
    }

    /** The page that promotes the post with the given full id (owner_post). */
    @JvmStatic
    fun buildEasyPromoteUrl(postId: String?): String = BaseWebAppFragment.getWebAppBaseUrl() + "ads?act=easy_promote&post=" + postId
}
