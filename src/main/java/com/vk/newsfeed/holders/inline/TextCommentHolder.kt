/*
 * Inline comment row that adds an accented line summarizing the comment's attachments under the
 * text the parent bound. The line is built in a SpannableStringBuilder that is cleared and reused
 * on each bind.
 */
package com.vk.newsfeed.holders.inline

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.setVisible
import com.renrero.next.attachments.AttachmentUtils

class TextCommentHolder(parent: ViewGroup) : PlainTextCommentHolder(parent) {
    private val textBuilder = SpannableStringBuilder()

    companion object {
        private val accentSpan = ForegroundColorSpan(-12817762)
    }

    override fun bindPost(post: Post) {
        super.bindPost(post)
        val comment = post.activity?.comments?.getOrNull(commentIndex) ?: return

        textBuilder.clear()
        if (!textView?.text.isNullOrEmpty()) {
            textBuilder.append(textView?.text).appendLine()
        }

        // The span covers only the appended summary, so the earlier comment text keeps its own
        // styling. For example, text "Hi" puts the span start at 3, after "Hi" and the newline.
        val spanStart = textBuilder.length

        textBuilder.append(AttachmentUtils.getAttachmentsText(comment.attachments))

        textBuilder.setSpan(accentSpan, spanStart, textBuilder.length, 0)

        textView?.text = textBuilder
        textView?.setVisible(true)
    }
}
