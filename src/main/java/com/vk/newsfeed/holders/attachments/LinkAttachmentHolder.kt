/*
 * Shows a link attachment as an icon, a title and a host line, and on tap decides whether to open
 * an in-app page preview or the link itself. onClick tries the preview only when no network proxy
 * is enabled and previewPage is set; otherwise it falls back to openLink. Either way it then
 * reports the click and logs analytics. A long press skips the preview and opens the link
 * directly, but only for links that have a preview page.
 */
package com.vk.newsfeed.holders.attachments

import com.vk.dto.newsfeed.entries.NewsEntry
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.vk.core.network.Network
import com.renrero.next.R
import com.renrero.next.attachments.LinkAttachment
import com.renrero.next.data.Analytics
import com.renrero.next.data.PostInteract
import com.renrero.next.fragments.PreviewFragment
import com.renrero.next.utils.LinkOpener
import com.renrero.next.ViewUtils

internal class LinkAttachmentHolder(group: ViewGroup) : CommonAttachHolder(group), View.OnLongClickListener {

    init {
        itemView.setOnLongClickListener(this)
    }

    override fun bind(item: NewsEntry?) {
        val attachment = attachment
        if (attachment is LinkAttachment) {
            icon.setImageResource(ViewUtils.getAttrResourceId(parent.context, R.attr.ic_attach_link))
            // A null or empty title falls back to the generic link label.
            title.text = if (!TextUtils.isEmpty(attachment.title)) attachment.title else getString(R.string.attach_link)
            val host = Uri.parse(attachment.link.url).authority
            subtitle.text = host
        }
    }

    override fun onClick(v: View) {
        val item = attachment
        if (item is LinkAttachment) {
            var handled = false
            if (!Network.getInstance().proxy().isEnabled()) {
                if (!item.previewPage.isNullOrEmpty()) {
                    // previewPage holds two ids separated by '_'
                    val ids = item.previewPage.split("_".toRegex())
                    // For a previewPage of "-5_12", the split yields ownerId -5 and pageId 12.
                    val ownerId = Integer.parseInt(ids[0])
                    val pageId = Integer.parseInt(ids[1])
                    PreviewFragment.PreviewBuilder()
                            .setOwnerId(ownerId)
                            .setPageId(pageId)
                            .setUrl(item.previewUrl)
                            .setFromLink(true)
                            .show(parent.context)
                    handled = true
                }
            }
            // Covers both cases: the proxy is enabled, or there is no preview page.
            if (!handled) {
                openLink(parent.context)
            }
            // Reporting and tracking run after whichever open path was taken, and each is skipped
            // when its field is null.
            item.postInteract?.report(PostInteract.Type.attached_link_click, item.link.url)
            item.trackingData?.let { Analytics.track(it, "click_post_link") }
        }
    }

    override fun onLongClick(v: View?): Boolean {
        val link = attachment as LinkAttachment
        // When there is no preview to bypass, returning false leaves the long press unconsumed,
        // since a plain tap already opens the link in that case.
        if (link.previewPage.isNullOrEmpty()) return false
        openLink(parent.context)
        link.postInteract?.report(PostInteract.Type.link_click, link.link.url)
        return true
    }

    private fun openLink(context: Context) {
        val item = attachment as LinkAttachment
        // Without a referrer, the URL is appended to the vklink view URI and sent as an
        // ACTION_VIEW intent; with a referrer, LinkOpener also receives the referrer and the link
        // extras.
        if (TextUtils.isEmpty(item.referrer)) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("vklink://view/?" + item.link.url)))
        } else {
            LinkOpener.open(context, item.link.url, item.referrer, item.link.extras)
        }
    }
}
