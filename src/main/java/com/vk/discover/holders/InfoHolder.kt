/*
 * Binds a DiscoverItem's info block: title and description in the info's text color, a large image
 * inside a ratio-limited container, and a small centered image. A tap on an item that has an
 * action url logs the click and opens that url.
 */
package com.vk.discover.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.common.view.FrameLayoutMinRatio
import com.vk.discover.holders.DiscoverHolder.Companion.logPostClick
import com.vk.dto.discover.DiscoverItem
import com.vk.extensions.dpToPx
import com.vk.extensions.find
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.utils.LinkOpener

class InfoHolder(container: ViewGroup) : DiscoverHolder(R.layout.discover_info_holder, container), View.OnClickListener {
    private val ratioContainer: FrameLayoutMinRatio = itemView.find(R.id.ratio_container)
    private val imageView: VKImageView = itemView.find(R.id.image)
    private val centerImageView: VKImageView = itemView.find(R.id.image_center)
    private val titleView: TextView = itemView.find(R.id.title)
    private val descriptionView: TextView = itemView.find(R.id.description)

    init {
        itemView.setOnClickListener(this)
    }

    override fun bind(item: DiscoverItem) {
        val info = item.info
        if (info == null) {
            // Without info, the method returns early and the views keep whatever an earlier bind
            // put there.
            return
        }

        ViewUtils.setTextOrHide(titleView, info.title, true)
        titleView.setTextColor(info.textColor)
        ViewUtils.setTextOrHide(descriptionView, info.description, true)
        descriptionView.setTextColor(info.textColor)

        val screenSize = resources.displayMetrics
        val minSize = Math.min(screenSize.widthPixels, screenSize.heightPixels)
        // The requested width is 80% of the smaller screen side. For example, 1080x1920 asks for a
        // size near 864 px wide.
        val imageUrl = info.image?.getClosestSizeByWidth((minSize * 0.8f).toInt())
        if (imageUrl == null) {
            imageView.clear()
        } else {
            // The ratio is width over height, capped at 1.6. An image of 1200x600 gives 2.0, which
            // is capped to 1.6. An image of 600x800 gives 0.75. A zero height falls back to 1.6 to
            // avoid dividing by zero.
            ratioContainer.setRatio(Math.min(1.6f, (if (imageUrl.height == 0) 1.6f else imageUrl.width.toFloat() / imageUrl.height)))
            imageView.load(imageUrl.url)
        }
        // The centered image is requested at about 64dp wide.
        val centerImageUrl = info.centerImage.getClosestSizeByWidth(resources.dpToPx(64f))
        if (centerImageUrl == null) {
            centerImageView.clear()
        } else {
            centerImageView.load(centerImageUrl.url)
        }
    }

    override fun onClick(v: View) {
        // Items without an action url ignore taps and are not logged.
        val url = item.action ?: return

        logPostClick(item)
        LinkOpener.open(v.context, url)
    }
}
