package com.vk.newsfeed.posting.viewpresenter

import android.content.Context
import android.view.View
import com.vk.newsfeed.posting.PostingHost
import com.vk.newsfeed.posting.PostingViewPart
import com.vk.newsfeed.posting.attach.PostDraftBinder
import com.vk.newsfeed.posting.model.PostDraft

/**
 * Keeps the new post that was left unsent as a draft, and gives it back when the screen opens for a
 * new post again. Sending or discarding the post drops the draft. The text is kept in the app's
 * preferences; the options and attachments (PostDraftBinder's PostDraft) while the app runs.
 */
class PostingDraftPresenter : PostingViewPart<PostingHost> {
    private var host: PostingHost? = null
    private var context: Context? = null
    private var binder: PostDraftBinder? = null

    fun bind(host: PostingHost?) {
        this.host = host
        binder = host?.let { PostDraftBinder(it, it.attachmentAdder) }
    }

    private fun prefs() = context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun save() {
        val text = host?.text ?: return
        prefs()?.edit()?.putString(KEY_TEXT, text)?.apply()
        saved = binder?.toDraft()
    }

    fun restore() {
        saved?.let { binder?.applyDraft(it) }
        val text = prefs()?.getString(KEY_TEXT, null) ?: return
        host?.setText(text)
        host?.textPresenter?.moveCursorToEnd()
    }

    fun clear() {
        prefs()?.edit()?.clear()?.apply()
        saved = null
    }

    override fun bindViews(root: View) {
        context = root.context.applicationContext
    }

    override fun release() {}

    private companion object {
        var saved: PostDraft? = null

        const val PREFS = "posting_draft"
        const val KEY_TEXT = "text"
    }
}
