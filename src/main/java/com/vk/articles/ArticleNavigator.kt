package com.vk.articles

import android.content.Context
import com.vk.common.links.LinkHandler
import com.vk.dto.articles.Article

/**
 * Opens an article for reading: its view address (else its address) through the app's link handling.
 */
object ArticleNavigator {

    interface Launcher {
        fun open(context: Context, article: Article)
    }

    @JvmField
    val launcher: Launcher = object : Launcher {
        override fun open(context: Context, article: Article) {
            (article.viewUrl ?: article.url)?.let { LinkHandler.open(context, it) }
        }
    }

    @JvmStatic
    fun open(context: Context, article: Article) = launcher.open(context, article)
}
