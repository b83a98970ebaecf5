/*
 * Shows a wiki page attachment as a common attachment row, with the link icon, the page title and
 * a fixed wiki subtitle. A tap opens a preview screen built from the page id, owner id, title, url
 * and placeholder. bind and onClick do nothing when the attachment is not a WikiAttachment.
 */
package com.vk.newsfeed.holders.attachments

import com.vk.dto.newsfeed.entries.NewsEntry
import android.view.View
import android.view.ViewGroup
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.attachments.WikiAttachment
import com.renrero.next.fragments.PreviewFragment

class WikiHolder(parent: ViewGroup) : CommonAttachHolder(parent) {
    override fun bind(item: NewsEntry?) {
        val wiki = attachment as? WikiAttachment ?: return
        icon.setImageResource(ViewUtils.getAttrResourceId(parent.context, R.attr.ic_attach_link))
        title.text = wiki.title
        subtitle.setText(R.string.attach_wiki)
    }

    override fun onClick(v: View) {
        (attachment as? WikiAttachment)?.let {
            PreviewFragment.PreviewBuilder()
                    .setPageId(it.pageId)
                    .setOwnerId(it.ownerId)
                    .setTitle(it.title)
                    .setUrl(it.url)
                    .setPlaceholder(it.placeholder)
                    .show(parent.context)
        }
    }
}
