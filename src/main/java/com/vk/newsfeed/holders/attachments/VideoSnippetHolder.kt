/*
 * Shows the footer of a video snippet ad, with a title, caption and ad button, and sends taps
 * either to the button's action or to the snippet link. The AttachmentState is kept so that
 * setStateValue can write the button's style state back into it. bind reads that state again, so
 * the style survives rebinding.
 */
package com.vk.newsfeed.holders.attachments

import com.vk.dto.newsfeed.entries.NewsEntry
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.findViewNoClick
import com.vk.extensions.isClickLocked
import com.renrero.next.R
import com.renrero.next.attachments.VideoSnippetAttachment
import com.renrero.next.data.PostInteract
import com.renrero.next.ui.entries.AttachmentState
import com.renrero.next.ui.widget.AdsButton
import com.renrero.next.utils.AdClickHandler
import com.renrero.next.utils.LinkOpener

class VideoSnippetHolder(parent: ViewGroup) : AttachmentHolder(R.layout.attach_video_snippet_footer, parent), View.OnClickListener, AdsButton.StyleChangeListener {
    private val titleView: TextView = itemView.findViewNoClick(R.id.title)
    private val captionView: TextView = itemView.findViewNoClick(R.id.caption)
    private val button: AdsButton = itemView.findViewNoClick(R.id.button)
    private var state: AttachmentState? = null

    init {
        itemView.setOnClickListener(this)
        button.setOnClickListener(this)
        button.setStyleChangeListener(this)
    }

    override fun bindItem(state: AttachmentState) {
        this.state = state
        super.bindItem(state)
    }

    override fun setStateValue(stateValue: Int) {
        state?.value = stateValue
    }

    override fun bind(item: NewsEntry?) {
        val attach = attachment as? VideoSnippetAttachment ?: return
        titleView.text = attach.getSnippetTitle()
        captionView.text = attach.caption
        button.text = attach.buttonTitle
        val duration = attach.video.duration
        val delay = duration * 1000
        // The button animation delay is the video duration times 1000, capped at 5000. For
        // example, a duration of 3 gives 3000 and a duration of 12 gives 5000.
        if (delay < 5000) {
            button.animationDelay = delay
        } else {
            button.animationDelay = 5000
        }
        // A missing or non-Int state counts as 0, and the second style flag is set only when the
        // state is 1.
        val state = (state?.value as? Int) ?: 0
        button.setStyle(state, state == 1)
    }

    override fun onClick(v: View) {
        if (isClickLocked()) {
            return
        }
        // Both clicks assume the attachment is a VideoSnippetAttachment; with any other type this
        // cast throws.
        val attach = attachment as VideoSnippetAttachment
        if (v === button) {
            postInteract?.withLink(attach.link?.url)?.trackClick(PostInteract.Type.snippet_button_action)
            // A button object takes priority over buttonUrl, and an empty buttonUrl does nothing
            // apart from the tracking call above.
            if (attach.button != null) {
                AdClickHandler.handleClick(parent.context, attach.button, postInteract)
            } else if (!TextUtils.isEmpty(attach.buttonUrl)) {
                LinkOpener.open(parent.context, attach.buttonUrl, attach.target, attach.link?.extras)
            }
        } else {
            postInteract?.withLink(attach.link?.url)?.trackClick(PostInteract.Type.snippet_action)
            LinkOpener.open(parent.context, attach.link?.url, attach.target, attach.link?.extras)
        }
    }
}
