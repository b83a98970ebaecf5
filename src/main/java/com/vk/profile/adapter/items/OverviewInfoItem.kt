/*
 * Builds one profile overview row: a tinted or plain icon, a line of text and, if any detail
 * strings were added, a strip of photos. ViewHolder reads the item's fields on each bind, and the
 * icon is drawn by whichever ImageBinder the item was given. An icon is either a drawable resource
 * tinted light gray or an image loaded from a URL with any tint cleared. The row is tappable only
 * while action is non-null.
 */
package com.vk.profile.adapter.items

import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.view.PhotoStripView
import com.vk.imageloader.ImageSize
import com.vk.imageloader.view.VKImageView
import com.vk.profile.adapter.BaseInfoItem
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder
import me.brasavel.appkit.views.UsableRecyclerView

class OverviewInfoItem(
        val imageBinder: ImageBinder,
        val text: CharSequence,
        val textColor: Int,
        var action: Runnable?) : BaseInfoItem() {
    /**
     * Every instance reports this same negative layout type, so all overview rows can share one
     * kind of holder.
     */
    private val type = -26

    override fun getLayoutType() = type

    /**
     * Starts empty and is filled by callers after construction; its entries feed the photo strip,
     * the span size and the section titles.
     */
    val details = arrayListOf<String>()

    /**
     * Resource-icon shortcut; it passes a text colour of 0, so such rows always take the default
     * gray in bind.
     */
    constructor(
            resId: Int,
            text: CharSequence,
            action: Runnable?
    ) : this(ResourceImageBinder(resId), text, 0, action)

    private val detailsCount: Int get() = details.size

    /**
     * The span equals the number of details, so a row with no details reports 0.
     */
    override fun getSpanSize() = detailsCount

    /**
     * Indexes details directly, so position must be below details.size.
     */
    override fun getSectionTitle(position: Int) = details[position]

    override fun createHolder(parent: ViewGroup): BaseViewHolder<OverviewInfoItem> = ViewHolder(parent)

    class ViewHolder(parent: ViewGroup) : BaseViewHolder<OverviewInfoItem>(R.layout.profile_overview_item, parent), UsableRecyclerView.DisableableClickable {
        private val textView: TextView = itemView.findViewById<View>(R.id.text) as TextView
        private val imageView: VKImageView = itemView.findViewById<View>(R.id.icon) as VKImageView
        private val photoStrip: PhotoStripView = itemView.findViewById<View>(R.id.photos) as PhotoStripView

        // The strip settings are applied once per holder, not on every bind.
        init {
            photoStrip.setOverlapOffset(0.8f)
            photoStrip.setPadding(me.brasavel.appkit.c.ViewHelper.dp(2f))
        }

        override fun bind(item: OverviewInfoItem) {
            // 0 means no colour was given; both branches set a colour so a reused holder never
            // keeps the previous row's colour.
            if (item.textColor != 0)
                textView.setTextColor(item.textColor)
            else
                textView.setTextColor(ContextCompat.getColor(textView.context, R.color.subhead_gray))
            textView.text = item.text

            item.imageBinder.bind(imageView, ImageSize.SIZE_24DP)

            // The strip is hidden when empty and set visible again otherwise, because the same
            // holder may be rebound to rows with and without details.
            if (item.details.size == 0) {
                photoStrip.visibility = View.GONE
            } else {
                photoStrip.visibility = View.VISIBLE
                photoStrip.setPhotos(item.details)
            }
        }

        // The row is clickable only when an action exists, and onClick runs it on tap.
        override fun isEnabled() = item.action != null

        override fun onClick() {
            item.action?.run()
        }
    }

    class ResourceImageBinder(@DrawableRes private val resId: Int) : ImageBinder {
        override fun bind(view: VKImageView, size: ImageSize) {
            // Resource icons are tinted light gray before loading; UrlImageBinder clears this
            // filter, so a tint from an earlier bind does not carry over to a loaded image.
            view.setActualColorFilter(ContextCompat.getColor(view.context, R.color.light_gray))
            view.loadResource(resId, size)
        }
    }

    class UrlImageBinder(private val url: String) : ImageBinder {
        override fun bind(view: VKImageView, size: ImageSize) {
            view.clearActualColorFilter()
            view.load(url, size)
        }
    }

    interface ImageBinder {
        fun bind(view: VKImageView, size: ImageSize)
    }
}
