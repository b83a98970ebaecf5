/*
 * Shows one block of text in the profile info list. createHolder inflates a TextView with 16dp
 * padding on every side and subhead gray text, and TextHolder.bind copies the item's text into it.
 * The nested GroupInactiveItem and ProfileInactiveItem pick a message from the profile's
 * deactivation state, using an empty string for any state other than Deleted or Banned.
 */
package com.vk.profile.adapter.items.deactivation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.vk.profile.adapter.BaseInfoItem
import com.renrero.next.R
import com.renrero.next.api.CommunityProfile
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.ui.holder.BaseViewHolder

open class TextItem(val text: CharSequence) : BaseInfoItem() {

    override fun createHolder(parent: ViewGroup): BaseViewHolder<out BaseInfoItem> {
        val textView = LayoutInflater.from(parent.context).inflate(R.layout.view_text, parent, false) as TextView

        // Screen.dp converts 16 density-independent pixels to pixels, and the result is used for
        // all four sides.
        val padding = Screen.dp(16)
        textView.setPadding(padding, padding, padding, padding)
        textView.setTextColor(ContextUtils.getColor(parent.context, R.color.subhead_gray))

        return TextHolder(textView, parent)
    }

    override fun getLayoutType(): Int {
        // GroupBanItem and the nested items do not override this, so they share the same holder
        // type.
        return -28
    }

    class TextHolder(view: View, parent: ViewGroup) : BaseViewHolder<BaseInfoItem>(view, parent) {

        override fun bind(item: BaseInfoItem?) {
            // A null item leaves the TextView with whatever text it already had.
            val textItem = item as TextItem?
            if (textItem != null) {
                (itemView as TextView).text = textItem.text
            }
        }
    }

    class GroupInactiveItem(context: Context, profile: CommunityProfile) : TextItem(when (profile.deactivated) {
        ExtendedUserProfile.Deactivated.Deleted -> context.getString(R.string.group_inactive_deleted)
        ExtendedUserProfile.Deactivated.Banned -> context.getString(R.string.group_inactive_banned)
        else -> ""
    })

    class ProfileInactiveItem(context: Context, profile: ExtendedUserProfile) : TextItem(when (profile.deactivated) {
        ExtendedUserProfile.Deactivated.Deleted -> context.getString(R.string.profile_inactive_deleted)
        ExtendedUserProfile.Deactivated.Banned -> context.getString(R.string.profile_inactive_banned)
        else -> ""
    })
}
