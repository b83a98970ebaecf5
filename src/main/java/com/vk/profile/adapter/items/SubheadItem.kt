/*
 * Shows a section subheading in the profile info list. SubheadItem carries an optional title and
 * count, and its holder shows both in item_profile_subhead.
 */
package com.vk.profile.adapter.items

import android.view.ViewGroup
import android.widget.TextView
import com.vk.profile.adapter.BaseInfoItem
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder

class SubheadItem : BaseInfoItem() {

    var title: String? = null
    var count: Int? = null

    override fun createHolder(group: ViewGroup): BaseViewHolder<*> {
        return SubheadViewHolder(group)
    }

    override fun getLayoutType(): Int {
        // This is a positive view type, unlike the negative ones used by the other items here.
        return 3549
    }

    class SubheadViewHolder(group: ViewGroup) : BaseViewHolder<Any>(R.layout.item_profile_subhead, group) {

        private val titleView = itemView.findViewById<TextView>(R.id.title)!!
        private val countView = itemView.findViewById<TextView>(R.id.count)!!

        override fun bind(item: Any?) {
            val item = item as SubheadItem

            titleView.text = item.title
            // A null count clears the text, so a recycled holder never keeps an earlier count. A
            // count of 0 still shows "0".
            if (item.count != null) {
                countView.text = item.count.toString()
            } else {
                countView.text = ""
            }
        }

    }
}
