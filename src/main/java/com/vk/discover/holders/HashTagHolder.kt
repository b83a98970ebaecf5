package com.vk.discover.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.checkbox.TintedDrawable
import com.vk.dto.discover.HashTag
import com.vk.extensions.find
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.data.Analytics
import com.renrero.next.ui.holder.BaseViewHolder
import com.renrero.next.utils.LinkOpener

/**
 * Shows a hashtag's name, with a search icon, and its description, which is hidden when absent. A
 * tap logs a "clicked" analytics event and then opens the hashtag url.
 */
class HashTagHolder(group: ViewGroup) : BaseViewHolder<HashTag>(R.layout.discover_hashtag_holder, group), View.OnClickListener {

    private val titleView: TextView = itemView.find(R.id.text)
    private val captionView: TextView = itemView.find(R.id.caption)

    init {
        itemView.setOnClickListener(this)

        val lupa = itemView.find<View>(R.id.lupa)
        // The icon is set as the tinted background of the lupa view rather than as an image.
        lupa.background = TintedDrawable(ViewUtils.getDrawable(context, R.drawable.ic_search_24), 0xFF528BCC.toInt())
    }

    override fun bind(item: HashTag?) {
        titleView.text = item?.name
        ViewUtils.setTextOrHide(captionView, item?.description, true)
    }

    override fun onClick(v: View) {
        // The event is sent before the link opens, with ref fixed to "discover".
        Analytics.event("discover_action")
                .put("action", "clicked").put("type", "hashtag").put("ref", "discover")
                .put("track_code", item?.trackCode)
                .send()
        LinkOpener.open(v.context, item.url)
    }
}
