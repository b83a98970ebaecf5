/*
 * Base for inline comment rows whose first attachment is audio. After the parent binds the
 * comment, it appends an accented line naming the track below any existing text, then shows the
 * text view.
 */
package com.vk.newsfeed.holders.inline

import android.support.annotation.LayoutRes
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.setVisible
import com.renrero.next.R
import com.renrero.next.attachments.AudioAttachment

abstract class AbstractAudioCommentHolder(@LayoutRes res: Int, parent: ViewGroup) : InlineCommentHolder(res, parent) {
    companion object {
        private val accentSpan = ForegroundColorSpan(-12817762)
    }

    private val textBuilder = SpannableStringBuilder()

    override fun bindPost(post: Post) {
        super.bindPost(post)
        // Returns early, keeping the parent's binding, when the comment index is out of range or
        // the comment has no attachment list. A non-audio first attachment gives a null track and
        // falls through to the generic audio label.
        val attachments = post.activity?.comments?.getOrNull(commentIndex)?.attachments ?: return
        val track = (attachments.firstOrNull() as? AudioAttachment)?.track

        textBuilder.clear()
        if (!textView?.text.isNullOrEmpty()) {
            textBuilder.append(textView?.text).appendLine()
        }

        // The span starts after the old text and its newline, so only the track line is accented.
        // For example, text "Hi" makes spanStart 3.
        val spanStart = textBuilder.length

        // Title and artist give "title – artist", artist alone gives just the artist, and neither
        // gives the generic audio string.
        if (!track?.title.isNullOrEmpty()) {
            textBuilder.append(track?.title)
            if (!track?.artist.isNullOrEmpty()) {
                textBuilder.append(" – ").append(track?.artist)
            }
        } else if (!track?.artist.isNullOrEmpty()) {
            textBuilder.append(track?.artist)
        } else {
            textBuilder.append(getString(R.string.audio))
        }

        textBuilder.setSpan(accentSpan, spanStart, textBuilder.length, 0)

        textView?.text = textBuilder
        textView?.setVisible(true)
    }
}
