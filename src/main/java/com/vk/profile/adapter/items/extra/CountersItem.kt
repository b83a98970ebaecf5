/*
 * Builds its row in code rather than from a layout. createHolder makes an empty LinearLayout,
 * which lays out horizontally by default, and each bind rebuilds its children from COUNTERS. Each
 * counter above zero becomes one equally weighted, centred TextView.
 */
package com.vk.profile.adapter.items.extra

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.ContextUtils
import com.vk.profile.adapter.BaseInfoItem
import com.renrero.next.R
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.ui.holder.BaseViewHolder
import java.text.NumberFormat

/**
 * What a private profile still tells: how many photos, videos, tracks, communities and gifts it
 * has, a column each, the empty ones left out.
 */
class CountersItem(val profile: ExtendedUserProfile) : BaseInfoItem() {

    override fun getLayoutType() = -40

    override fun createHolder(parent: ViewGroup): BaseViewHolder<CountersItem> {
        val row = LinearLayout(parent.context)
        row.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(row, parent)
    }

    private class Holder(private val row: LinearLayout, parent: ViewGroup) : BaseViewHolder<CountersItem>(row, parent) {
        override fun bind(item: CountersItem) {
            // Holders are reused, so the columns from an earlier bind are removed first; without
            // this, columns would pile up.
            row.removeAllViews()
            for ((name, title) in COUNTERS) {
                val count = item.profile.getCounter(name)
                // A zero or negative count adds no column. When all five counters are zero, the
                // row is left with no children.
                if (count <= 0) continue
                val column = TextView(row.context)
                column.gravity = Gravity.CENTER
                // The number is formatted for the default locale and placed over its label. For
                // example, 1234 in an English locale becomes "1,234", a newline, then the photos
                // label.
                column.text = NumberFormat.getInstance().format(count) + "\n" + row.context.getString(title)
                column.setTextColor(ContextUtils.getColor(row.context, R.color.subhead_gray))
                // A width of 0 with weight 1 splits the row evenly. With three visible counters,
                // each column takes a third of the width.
                row.addView(column, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            }
        }
    }

    companion object {
        /**
         * The list order sets the column order from left to right. The first element of each pair
         * is the name passed to getCounter.
         */
        private val COUNTERS = listOf(
            "photos" to R.string.profile_counter_photos,
            "videos" to R.string.profile_counter_videos,
            "audios" to R.string.profile_counter_audios,
            "groups" to R.string.groups,
            "gifts" to R.string.gifts
        )
    }
}
