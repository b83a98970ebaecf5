package com.renrero.next.fragments.money

import android.content.Context
import com.vk.common.links.LinkHandler

/** Opens the web pages about money transfers. */
object MoneyTransferLinks {

    fun open(context: Context, url: String) = LinkHandler.open(context, url)
}
