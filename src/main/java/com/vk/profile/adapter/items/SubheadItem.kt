package com.vk.profile.adapter.items

import android.view.ViewGroup
import android.widget.TextView
import com.vk.profile.adapter.BaseInfoItem
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder

class SubheadItem : BaseInfoItem() {

    private var title: String? = null
    private var count: Int? = null

    override fun createHolder(group: ViewGroup): BaseViewHolder<*> {
        return SubheadViewHolder(group)
    }

    fun setCount(count: Int?) {
        this.count = count
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    override fun getLayoutType(): Int {
        return 3549
    }

    fun getTitle() = title

    fun getCount() = count

    class SubheadViewHolder(group: ViewGroup) : BaseViewHolder<Any>(R.layout.item_profile_subhead, group) {

        /**
         * Both views are forced non-null, so construction throws if the layout lacks either id.
         */
        private val titleView = itemView.findViewById<TextView>(R.id.title)!!
        private val countView = itemView.findViewById<TextView>(R.id.count)!!

        override fun bind(item: Any?) {
            val item = item as SubheadItem

            titleView.text = item.getTitle()
            // A null count clears the text, so a reused holder never shows an old count; zero is
            // shown as "0".
            if (item.getCount() != null) {
                countView.text = item.getCount().toString()
            } else {
                countView.text = ""
            }
        }

    }
}
