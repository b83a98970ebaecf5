/*
 * Wraps an Article as an attachment of type 13 and serializes it as the article alone. The
 * favorite, pinned, hidden, deleted and large checks all read straight from the article. The
 * viewed mark is a local flag that serializeTo does not write, so it is false again after a round
 * trip through CREATOR.
 */
package com.renrero.next.attachments

import com.vk.core.serialize.Serializer
import com.vk.core.util.Screen
import com.vk.dto.articles.Article

class ArticleAttachment(val article: Article) : DefaultAttachment(), Favoritable, Pinnable {

    override fun serializeTo(s: Serializer) {
        s.writeStreamParcelable(article)
    }

    override fun getType2(): Int {
        return 13
    }

    private var marked: Boolean = false

    fun markViewed(viewed: Boolean) {
        marked = viewed
    }

    fun isFavorite(): Boolean {
        return article.isFavorite
    }

    override fun isPinned(): Boolean {
        return article.isPinned
    }

    fun isHidden(): Boolean {
        return article.isHidden
    }

    override fun isDeleted(): Boolean {
        return article.isDeleted
    }

    /** The article has a cover picture to show across the row. */
    fun isLarge(): Boolean = article.photo != null

    fun isMarkedViewed(): Boolean {
        return marked
    }

    override fun getSubtitle(): String {
        // Passes the current screen width to the article and turns a null subtitle into an empty
        // string.
        return article.getSubtitle(Screen.width()) ?: ""
    }

    override fun getUrl(): String? {
        // Only favorite articles expose their URL.
        return if (article.isFavorite) {
            article.url
        } else null
    }

    override fun toString(): String {
        // For example, owner -1, id 5 and key k give article-1_5_k, and with no key the result is
        // article-1_5.
        return "article${article.ownerId}_${article.id}" + (if (article.accessKey != null) "_" + article.accessKey else "")
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<ArticleAttachment> = object : Serializer.Creator<ArticleAttachment> {
            override fun createFromSerializer(s: Serializer): ArticleAttachment {
                return ArticleAttachment(s.readStreamParcelable(Article::class.java.classLoader)!!)
            }

            override fun newArray(size: Int): Array<ArticleAttachment?> {
                return arrayOfNulls(size)
            }
        }
    }
}
