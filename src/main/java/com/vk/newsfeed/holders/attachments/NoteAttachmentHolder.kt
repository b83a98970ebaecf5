/*
 * Shows a note attachment with the note icon, the note text as its title and a fixed note label,
 * reusing the CommonAttachHolder row. A tap opens a PreviewFragment by owner id and URL, titled
 * with the same text, and passes no page id.
 */
package com.vk.newsfeed.holders.attachments

import com.vk.dto.newsfeed.entries.NewsEntry
import android.view.View
import android.view.ViewGroup
import com.renrero.next.R
import com.renrero.next.attachments.NoteAttachment
import com.renrero.next.fragments.PreviewFragment
import com.renrero.next.ViewUtils

internal class NoteAttachmentHolder(parent: ViewGroup) : CommonAttachHolder(parent) {

    override fun bind(item: NewsEntry?) {
        val attachment = attachment
        if (attachment is NoteAttachment) {
            // The icon is resolved from a theme attribute rather than a fixed drawable.
            icon.setImageResource(ViewUtils.getAttrResourceId(parent.context, R.attr.ic_attach_note))
            title.text = attachment.text
            subtitle.setText(R.string.attach_note)
        }
    }

    override fun onClick(v: View) {
        val item = attachment
        // Other attachment types make the tap do nothing.
        if (item is NoteAttachment) {
            PreviewFragment.PreviewBuilder()
                    .setOwnerId(item.ownerId)
                    .setUrl(item.url)
                    .setTitle(item.text)
                    .show(parent.context)
        }
    }
}
