/*
 * Shows a ShitAttachment entry as a title, a button and a rating. bindItem keeps the
 * AttachmentState that setStateValue writes and bind reads for the button style. bind fills the
 * views and calls AdClickHandler.onShown, and taps on the button or the whole row go to
 * AdClickHandler.onClick.
 */
package com.vk.newsfeed.holders

import com.vk.dto.newsfeed.entries.NewsEntry
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.extensions.findView
import com.renrero.next.R
import com.renrero.next.ui.entries.AttachmentState
import com.renrero.next.ui.RatingView
import com.renrero.next.ui.widget.AdsButton
import com.renrero.next.utils.AdClickHandler

class AdsFooterHolder(group: ViewGroup) : NewsEntryHolder<NewsEntry>(R.layout.news_ads_footer, group), View.OnClickListener, AdsButton.StyleChangeListener {
    private val titleView: TextView?
    private val subtitleButton: AdsButton?
    private val ratingView: RatingView?
    private var adsState: AttachmentState? = null

    init {
        subtitleButton = itemView.findView(R.id.attach_subtitle)
        titleView = itemView.findView(R.id.attach_title)
        ratingView = itemView.findView(R.id.attach_rating)
        subtitleButton?.setOnClickListener(this)
        subtitleButton?.setStyleChangeListener(this)
        itemView.setOnClickListener(this)
    }

    override fun bindItem(item: AttachmentState) {
        adsState = item
        super.bindItem(item)
    }

    override fun setStateValue(position: Int) {
        adsState?.value = position
    }

    override fun bind(item: NewsEntry?) {
        // bind needs a ShitAttachment, and any other item type makes this cast throw.
        val adsFooter = item as ShitAttachment
        titleView?.text = adsFooter.getTitle()
        subtitleButton?.text = if (adsFooter.useAlternateButtonText()) adsFooter.getAlternateButtonText() else adsFooter.getButtonText()
        // A rating of 0 or less hides the view with GONE, so it takes no space, while a rating of
        // 4.5 shows it.
        ratingView?.visibility = if (adsFooter.getRating() > 0) View.VISIBLE else View.GONE
        ratingView?.rating = adsFooter.getRating()
        // A missing state or a value that is not an Int counts as 0, which gives setStyle(0,
        // false). A stored 1 gives setStyle(1, true).
        val position = adsState?.value as? Int ?: 0
        subtitleButton?.setStyle(position, position == 1)
        AdClickHandler.onShown(adsFooter)
    }

    override fun onClick(v: View?) {
        val context = parent.context ?: return
        val shitAttachment = item as ShitAttachment? ?: return
        AdClickHandler.onClick(context, shitAttachment)
    }
}
