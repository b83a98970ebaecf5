/*
 * Shows a document attachment as a common attachment row and opens its URL on tap.
 */
package com.vk.newsfeed.holders.attachments

import com.vk.dto.newsfeed.entries.NewsEntry
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.ui.holder.documents.DocumentHolder
import com.renrero.next.utils.L

class DocumentAttachHolder(parent: ViewGroup) : CommonAttachHolder(parent) {

  override fun bind(item: NewsEntry?) {
    val documentAttachment = attachment as? DocumentAttachment ?: return

    // The icon comes from a theme attribute, so it follows the current theme; the subtitle is the
    // doc string followed by the formatted size.
    icon.setImageResource(ViewUtils.getAttrResourceId(parent.context, R.attr.ic_attach_document))
    title.text = documentAttachment.title
    subtitle.text = getString(R.string.doc) + ' ' + DocumentHolder.formatSize(documentAttachment.size.toLong(), resources)
  }

  public override fun onClick(v: View) {
    val documentAttachment = attachment as? DocumentAttachment ?: return
    val url = documentAttachment.url
    if (url != null && url.isNotEmpty()) {
      try {
        // Any exception from startActivity, such as no app handling the URL, is only logged.
        parent.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
      } catch (e: Exception){
        L.d(e)
      }
    }
  }
}
