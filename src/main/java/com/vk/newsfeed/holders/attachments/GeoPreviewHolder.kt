/*
 * Shows a location attachment as a map image only, with a marker icon laid over it, and builds its
 * whole view tree in code rather than from a layout. The FrameLayout passed as the item view
 * carries the id R.id.attach so that the container lookup below finds it. init adds the map and
 * the marker once, bind only reloads the image, and a tap opens the attachment through
 * GeoAttachment.open.
 */
package com.vk.newsfeed.holders.attachments

import com.vk.dto.newsfeed.entries.NewsEntry
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.vk.extensions.dpToPx
import com.vk.extensions.findViewNoClick
import com.vk.imageloader.view.VKSnippetImageView
import com.renrero.next.R
import com.renrero.next.attachments.GeoAttachment

internal class GeoPreviewHolder(parent: ViewGroup) : AttachmentHolder(FrameLayout(parent.context).apply {
    id = R.id.attach
}, parent), View.OnClickListener {

    private val container = itemView.findViewNoClick<ViewGroup>(R.id.attach)
    private val mapImage: VKSnippetImageView

    init {
        mapImage = VKSnippetImageView(parent.context).apply {
            setPlaceholderColor(0x44000000)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // The map gets a fixed 300 by 130 dp slot, and the CENTER_CROP set above fills that slot
        // whatever the image's aspect ratio is.
        container.addView(mapImage, FrameLayout.LayoutParams(resources.dpToPx(300f),
                resources.dpToPx(130f)))
        // The marker is added after the map so it draws on top, centred horizontally and 32 dp
        // below the top edge.
        container.addView(ImageView(parent.context).apply { setImageResource(R.drawable.map_marker) },
                FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL)
                        .apply { topMargin = resources.dpToPx(32f) })
        itemView.setOnClickListener(this)
    }

    override fun bind(item: NewsEntry?) {
        val attachment = attachment
        if (attachment is GeoAttachment) {
            mapImage.load(attachment.imageUrl)
        }
    }

    override fun onClick(v: View) {
        val item = attachment
        if (item is GeoAttachment) {
            GeoAttachment.open(parent.context, item)
        }
    }
}
