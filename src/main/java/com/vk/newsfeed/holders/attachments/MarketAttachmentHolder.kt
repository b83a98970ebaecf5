/*
 * Shows a market good as a small snippet: an image, a title, an optional description and a fixed
 * "good" label, plus an optional remove button. init hides the unused parts of the shared
 * attach_snippet_small layout once, so bind only has to fill the text and the image. The remove
 * button's listener and visibility are set from outside through RemovableAttachment, while a tap
 * on the row opens the good's page through GoodFragment.Builder.
 */
package com.vk.newsfeed.holders.attachments

import com.vk.dto.newsfeed.entries.NewsEntry
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.extensions.dpToPx
import com.vk.extensions.findViewNoClick
import com.vk.extensions.isVisible
import com.vk.imageloader.view.VKSnippetImageView
import com.renrero.next.R
import com.renrero.next.attachments.MarketAttachment
import com.renrero.next.fragments.market.GoodFragment
import com.renrero.next.ui.RatingView
import com.vk.newsfeed.posting.viewpresenter.attachments.RemovableAttachment

class MarketAttachmentHolder(parent: ViewGroup) : AttachmentHolder(R.layout.attach_snippet_small, parent),
        View.OnClickListener, RemovableAttachment {

    private val image = itemView.findViewNoClick<VKSnippetImageView>(R.id.snippet_image)
    private val ampIcon = itemView.findViewNoClick<ImageView>(R.id.iv_amp)

    private val infoLayout = itemView.findViewNoClick<ViewGroup>(R.id.info)
    private val titleView = itemView.findViewNoClick<TextView>(R.id.attach_title)
    private val subtitleView = itemView.findViewNoClick<TextView>(R.id.attach_subtitle)
    private val ratingView = itemView.findViewNoClick<RatingView>(R.id.attach_rating)
    private val reviewCountView = itemView.findViewNoClick<TextView>(R.id.attach_review_count)
    private val subsubtitleView = itemView.findViewNoClick<TextView>(R.id.attach_subsubtitle)
    private val buttonView = itemView.findViewNoClick<TextView>(R.id.attach_button)
    private val removeButton = itemView.findViewNoClick<ImageView>(R.id.attach_snippet_small_remove_button)

    init {
        // Keeps the info column at least 114 dp tall even when the description is hidden.
        infoLayout.minimumHeight = resources.dpToPx(114f)
        // The button, rating, review count and AMP icon of the shared layout stay hidden for
        // goods, and no code here makes them visible again.
        buttonView.visibility = View.GONE
        ratingView.visibility = View.GONE
        reviewCountView.visibility = View.GONE
        ampIcon.visibility = View.GONE
        image.setType(0)
        image.setPlaceholderImage(R.drawable.placeholder_snippet_medium)

        itemView.setOnClickListener(this)
        // The button still gets the click listener, so if it were made visible it would open the
        // good just as the row does.
        buttonView.setOnClickListener(this)
    }

    override fun setRemoveClickListener(listener: View.OnClickListener?) {
        removeButton.setOnClickListener(listener)
    }

    override fun setRemoveButtonVisible(visible: Boolean) {
        removeButton.isVisible = visible
    }

    override fun bind(item: NewsEntry?) {
        val attachment = attachment
        if (attachment is MarketAttachment) {
            val good = attachment.good
            titleView.text = good.title
            subtitleView.text = good.description
            subsubtitleView.setText(R.string.good)
            // Collapses the description row when the description is null or empty.
            subtitleView.visibility = if (TextUtils.isEmpty(good.description)) View.GONE else View.VISIBLE

            image.load(attachment.imageUrl)
        }
    }

    override fun onClick(v: View?) {
        // Assumes the bound attachment is a MarketAttachment; the page is identified by the good's
        // owner id and id, together with the attachment source.
        val market = attachment as MarketAttachment
        val args = GoodFragment.Builder(MarketAttachment.getSource(), market.good.ownerId, market.good.id)
        args.open(parent.context)
    }
}
