/*
 * Binds a PromoButton to the shared link row layout. The whole row is the click target, and a tap
 * reads the item the holder is bound to at that moment.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.PromoButton
import com.vk.extensions.findViewNoClick
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.utils.LinkOpener

/**
 * A promo button entry (type 32): its icon, title and text. A tap opens the url of its action.
 */
class AppsCarouselHolder(parent: ViewGroup) : NewsEntryHolder<PromoButton>(R.layout.news_item_link, parent), View.OnClickListener {

    private val imageView = itemView.findViewNoClick<VKImageView>(R.id.photo)
    private val titleView = itemView.findViewNoClick<TextView>(R.id.title)
    private val subtitleView = itemView.findViewNoClick<TextView>(R.id.subtitle)

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(item: PromoButton) {
        titleView.text = item.title
        subtitleView.text = item.text
        // Loads the icon size closest to the view's laid-out width; when there is no icon, null is
        // passed to load.
        imageView.load(item.icon?.getClosestSize(imageView.layoutParams.width)?.url)
    }

    override fun onClick(v: View) {
        LinkOpener.open(v.context, item.action?.url, sourceTag)
    }
}
