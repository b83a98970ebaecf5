/*
 * Builds one fixed row. createHolder inflates view_text as a TextView and gives it 16dp padding on
 * every side, accent-blue text and the start-live string. The holder wires the tap once when it is
 * created, so nothing depends on the bound item.
 */
package com.vk.profile.adapter.items.extra

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.vk.profile.adapter.BaseInfoItem
import com.vk.stories.CreateStoryActivity
import com.renrero.next.R
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.ui.holder.BaseViewHolder

/** On one's own profile with broadcasts enabled: a row that opens the camera to go live. */
class LiveItem(val profile: ExtendedUserProfile) : BaseInfoItem() {

    override fun getLayoutType() = -41

    override fun createHolder(parent: ViewGroup): BaseViewHolder<LiveItem> {
        val text = LayoutInflater.from(parent.context).inflate(R.layout.view_text, parent, false) as TextView
        val padding = Screen.dp(16)
        // Padding is set in code, so it replaces whatever padding the inflated layout carried.
        text.setPadding(padding, padding, padding, padding)
        text.setTextColor(ContextUtils.getColor(parent.context, R.color.accent_blue))
        text.setText(R.string.profile_start_live)
        return Holder(text, parent)
    }

    private class Holder(view: TextView, parent: ViewGroup) : BaseViewHolder<LiveItem>(view, parent) {
        init {
            // selected_state 1 opens the camera on its live mode.
            view.setOnClickListener {
                // Each tap builds a new intent from the tapped view's context. The open_from extra
                // marks the profile as the starting point.
                it.context.startActivity(Intent(it.context, CreateStoryActivity::class.java)
                        .putExtra("selected_state", 1).putExtra("open_from", "profile"))
            }
        }

        /**
         * The row carries no data from its item, since text, style and tap were all set at
         * creation, so a reused holder needs nothing rebound.
         */
        override fun bind(item: LiveItem) {
        }
    }
}
