package com.vk.newsfeed.items.posting.item

import android.support.v4.app.Fragment
import android.view.View
import com.vk.newsfeed.posting.PostingHeader
import com.renrero.next.UserProfile

/**
 * Makes a wall's "new post" row (PostingHeader) once the screen has a context, and lets the
 * profile's info factories fill it (they name it PostingItem and PostingItemPresenter).
 */
open class PostingHeaderFactory(private val fragment: Fragment) {
    private var header: PostingHeader? = null

    val view: View
        get() = header ?: createHeader().also { header = it }

    protected open fun createHeader(): PostingHeader = PostingHeader(fragment.requireContext())

    /** A new row for the screen's (new) view. */
    fun init() {
        header = createHeader()
    }

    fun bindProfile(profile: UserProfile) = (view as PostingHeader).bindProfile(profile)

    fun showAuthor(uid: Int, photo: String?) = (view as PostingHeader).showAuthor(uid, photo)

    fun hideAuthor() = (view as PostingHeader).hideAuthor()

    fun setHint(hint: String) = (view as PostingHeader).setHint(hint)

    fun setTitle(title: String) = (view as PostingHeader).setTitle(title)

    fun setOptionsVisible(visible: Boolean) = (view as PostingHeader).setOptionsVisible(visible)
}
