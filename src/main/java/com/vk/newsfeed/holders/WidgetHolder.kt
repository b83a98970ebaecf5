package com.vk.newsfeed.holders

import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.widget.Widget
import com.renrero.next.ui.widget.WidgetView

class WidgetHolder private constructor(v: WidgetView, parent: ViewGroup) : NewsEntryHolder<Widget>(v, parent) {

    companion object {
        /** One view for every widget type (22 to 29 and 55): the type is the widget's own. */
        @JvmStatic
        fun create(parent: ViewGroup, viewType: Int) = WidgetHolder(WidgetView(parent.context), parent)
    }

    override fun bind(item: Widget) {
        val widget = item
        (itemView as WidgetView).widget = widget
        // Layout params can be null here. Width is forced to MATCH_PARENT only when they already
        // exist.
        val lp = itemView.layoutParams
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }
}
