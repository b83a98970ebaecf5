/*
 * Fills the common attachment row from a DocumentAttachment (preview, title and a fixed gif
 * label), and on a tap hands the document's URL to any app that can view it.
 */
package com.vk.newsfeed.holders

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.newsfeed.holders.attachments.CommonAttachHolder
import com.renrero.next.R
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.utils.L

/**
 * A gif shown as one line (type 37): its preview, title and "GIF". A tap opens the file.
 */
class LinkGifHolder(parent: ViewGroup) : CommonAttachHolder(parent) {

    override fun bind(item: NewsEntry?) {
        // Any attachment that is not a DocumentAttachment returns here, leaving the row as the
        // last bind set it.
        val gif = attachment as? DocumentAttachment ?: return
        icon.load(gif.thumbUrl)
        title.text = gif.title
        subtitle.setText(R.string.newsfeed_gif)
    }

    override fun onClick(v: View) {
        val url = (attachment as? DocumentAttachment)?.url
        // A null or empty URL ends the tap, so no intent is built without an address.
        if (url.isNullOrEmpty()) return
        // startActivity throws when no installed app handles the view intent; the error is only
        // logged and the tap does nothing.
        try {
            v.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            L.d(e)
        }
    }
}
