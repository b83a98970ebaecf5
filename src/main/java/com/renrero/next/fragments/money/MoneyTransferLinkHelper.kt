package com.renrero.next.fragments.money

import android.content.Context
import com.vk.common.links.LinkHandler

/** Opens the web pages about money transfers. */
object MoneyTransferLinkHelper {

    fun open(context: Context, url: String) = LinkHandler.open(context, url)

    /**
     * Opens a transfer's own page (where it is accepted), when it has one; a transfer accepted
     * through the API has none to show. from tells where the user came from (2: a notification).
     */
    @JvmStatic
    fun open(context: Context, url: String?, transferId: Int, from: Int) {
        if (!url.isNullOrEmpty()) open(context, url)
    }
}
