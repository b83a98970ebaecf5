/*
 * Shows one string as a TextView row with a tinted search icon at its start.
 */
package com.vk.music.ui.search.recent

import android.view.View
import android.widget.TextView
import com.vk.core.extensions.setStartDrawableRes
import com.vk.music.ui.base.BaseHolder
import com.renrero.next.R

class RecentItemHolder(
        v: View
) : BaseHolder<String>(v) {

    /**
     * The inflated root must be a TextView, and the icon is set once per holder rather than on
     * each bind.
     */
    init {
        (v as TextView).setStartDrawableRes(R.drawable.ic_search_24, R.color.accent_blue)
    }

    override fun bind(item: String) {
        (itemView as TextView).text = item
    }

}
