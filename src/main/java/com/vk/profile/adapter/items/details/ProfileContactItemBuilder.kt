/*
 * Keeps one row's texts, icon, tap listener and copy text in settable fields. Its holder reads all
 * of them back on every bind, so a field changed after the holder exists shows up the next time
 * the row is bound.
 */
package com.vk.profile.adapter.items.details

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.utils.ClipboardUtils
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder

/**
 * A community's contact or link row: a title, the lines under it (an empty one is hidden) and an
 * icon; a tap runs the row's action, a long press copies its details.
 */
class ProfileContactItemBuilder : BaseInfoItem() {
    var title: String? = null
    var subtitle: String? = null
    var status: String? = null
    var email: String? = null
    var phone: String? = null
    var iconRes = 0
    private var clickListener: View.OnClickListener? = null
    private var details: String? = null

    fun setOnClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    fun setDetails(details: String) {
        this.details = details
    }

    override fun getLayoutType(): Int = -29

    override fun createHolder(parent: ViewGroup): BaseViewHolder<BaseInfoItem> = object : BaseViewHolder<BaseInfoItem>(R.layout.item_profile_contact, parent) {
        private val titleView = itemView.findViewById<TextView>(R.id.title)
        private val subtitleView = itemView.findViewById<TextView>(R.id.subtitle)
        private val statusView = itemView.findViewById<TextView>(R.id.status)
        private val iconView = itemView.findViewById<ImageView>(R.id.icon)

        override fun bind(item: BaseInfoItem) {
            // The holder assumes it is only bound to items of this class; any other BaseInfoItem
            // subclass would throw a ClassCastException here.
            val row = item as ProfileContactItemBuilder
            titleView.text = row.title
            // Subtitle and status follow the same rule: the text is set, and the view is collapsed
            // when the text is null or "". A row with only a title therefore shrinks to one line.
            for ((view, text) in listOf(subtitleView to row.subtitle, statusView to row.status)) {
                view.text = text
                view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            iconView.setImageResource(row.iconRes)
            // A null listener is passed through as well, so a reused holder drops the tap action
            // left by an earlier row.
            itemView.setOnClickListener(row.clickListener)
            itemView.setOnLongClickListener { v ->
                row.details?.let { ClipboardUtils.copy(v.context, it) }
                // The long press is consumed only when there were details to copy; with none, it
                // returns false and the press falls through to other handling.
                row.details != null
            }
        }
    }
}
