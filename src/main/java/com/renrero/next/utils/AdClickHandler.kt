package com.renrero.next.utils

import com.vk.webapp.BaseWebAppFragment

/**
 * The ads' links. No ad service is here: only the promotion page of a post, a page of the web
 * app.
 */
object AdClickHandler {

    /** The page that promotes the post with the given full id (owner_post). */
    @JvmStatic
    fun buildEasyPromoteUrl(postId: String?): String = BaseWebAppFragment.getWebAppBaseUrl() + "ads?act=easy_promote&post=" + postId
}
