package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.LatestNewsItem
import com.vk.extensions.findViewNoClick
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.utils.LinkOpener

/**
 * One news link of a grouped news block (type 30): its picture, title and caption. A tap opens the
 * link and reports the click.
 */
class AppsListHolder(parent: ViewGroup) : NewsEntryHolder<LatestNewsItem>(R.layout.news_item_link, parent), View.OnClickListener {

    private val imageView = itemView.findViewNoClick<VKImageView>(R.id.photo)
    private val titleView = itemView.findViewNoClick<TextView>(R.id.title)
    private val subtitleView = itemView.findViewNoClick<TextView>(R.id.subtitle)

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(item: LatestNewsItem) {
        titleView.text = item.title
        subtitleView.text = item.caption
        imageView.load(item.image?.getClosestSize(imageView.layoutParams.width)?.url)
    }

    override fun onClick(v: View) {
        LatestNewsItem.markClicked(item)
        LinkOpener.open(v.context, item.url, sourceTag)
    }
}
