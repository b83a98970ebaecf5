package com.vk.discover.holders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.common.Image
import com.vk.discover.holders.DiscoverHolder.Companion.logPostClick
import com.vk.dto.discover.DiscoverItem
import com.vk.extensions.find
import com.renrero.next.R
import com.renrero.next.utils.LinkOpener

/**
 * Abstract base for discover media tiles. It labels the tile by media type and routes taps.
 * Subclasses call updateIndicator after binding to show a LIVE, duration or GIF badge. Taps on ads
 * are ignored. Other taps first try the item's action link, and fall back to the listener only
 * when canOpen is set.
 */
abstract class MediaHolder(
        layoutRes: Int = R.layout.discover_media_holder,
        container: ViewGroup,
        val listener: MediaActionListener?,
        private val canOpen: Boolean = true
) : DiscoverHolder(layoutRes, container), View.OnClickListener {
    /**
     * Nullable, so layouts without an indicator view make updateIndicator a no-op that returns
     * null.
     */
    private val indicatorView: TextView? = itemView.find<TextView>(R.id.indicator)

    init {
        itemView.setOnClickListener(this)
    }

    protected fun updateIndicator() = indicatorView?.run {
        // Any media type other than live, video or gif hides the badge. Video shows the item's
        // duration text.
        when (item.mediaType) {
            Image.ConvertToImage.Type.live -> {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.bg_video_live)
                text = "LIVE"
            }
            Image.ConvertToImage.Type.video -> {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.bg_doc_label)
                text = item.duration
            }
            Image.ConvertToImage.Type.gif -> {
                visibility = View.VISIBLE
                setBackgroundResource(R.drawable.bg_doc_label)
                text = "GIF"
            }
            else -> {
                visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View) {
        val item = item
        if (item.isAd) {
            return
        }
        val url = item.action
        // The click is logged only when LinkOpener reports that it opened the url. When it does
        // not and canOpen is false, the tap does nothing.
        if (LinkOpener.open(v.context, url)) {
            logPostClick(item)
        } else if (canOpen) {
            listener?.onItemClick(item, v.context)
        }
    }

    /**
     * Receives taps that no link handled. Nothing here calls onClose.
     */
    interface MediaActionListener {
        fun onItemClick(item: DiscoverItem, context: Context)
        fun onClose()
    }
}
