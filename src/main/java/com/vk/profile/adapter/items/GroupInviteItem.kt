/*
 * Shows a pending invitation to a community as one profile list row: the inviter's photo, a
 * sentence naming the inviter, and accept and reject controls. The item holds the profile and
 * presenter, and its holder reads both on each bind. It picks group or event wording from
 * groupType and the inviter's gender. Accepting calls the presenter's joinGroup, through a
 * two-choice popup for groupType 1, while rejecting calls onLeaveClicked.
 */
package com.vk.profile.adapter.items

import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import com.vk.imageloader.view.VKImageView
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.presenter.CommunityProfilePresenter
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.api.CommunityProfile
import com.renrero.next.ui.holder.BaseViewHolder

internal class GroupInviteItem(val profile: CommunityProfile, val presenter: CommunityProfilePresenter) : BaseInfoItem() {

    override fun createHolder(parent: ViewGroup): BaseViewHolder<*> {
        return GroupInviteHolder(parent)
    }

    override fun getLayoutType(): Int {
        return -30
    }

    private class GroupInviteHolder constructor(parent: ViewGroup) : BaseViewHolder<GroupInviteItem>(R.layout.profile_group_invited, parent) {
        private val textView: TextView = itemView.findViewById(R.id.text)
        private val accept: TextView = itemView.findViewById(R.id.accept)
        private val reject: View = itemView.findViewById(R.id.reject)
        private val photoView: VKImageView = itemView.findViewById(R.id.photo)

        override fun bind(`object`: GroupInviteItem) {
            val group = `object`.profile
            photoView.load(group.invitedBy.photo)
            // Any groupType other than 0 takes the event strings; for a group invitation from a
            // male inviter, for example, group_inviter_m is chosen.
            val textId: Int
            if (group.groupType == 0) {
                // Приглашение в группу
                textId = if (group.invitedBy.female)
                    R.string.group_inviter_f
                else
                    R.string.group_inviter_m
            } else {
                // Приглашение на мероприятие
                textId = if (group.invitedBy.female)
                    R.string.group_inviter_event_f
                else
                    R.string.group_inviter_event_m
            }
            // The inviter goes into the chosen string as a "[id<uid>|<fullName>]" token, and the
            // result is passed to TextFormatter.format with the argument 2.
            val text = getFormattedString(textId, "[id" + group.invitedBy.uid + "|" + group.invitedBy.fullName + "]")
            textView.text = TextFormatter.format(text, 2)
            accept.setText(if (group.groupType == 0)
                R.string.group_inv_accept
            else
                R.string.group_inv_event_positive)
            // Listeners are replaced on every bind, so a recycled holder acts on the item it was
            // last bound to.
            accept.setOnClickListener { button ->
                //Если это приглашение на событие, спросить, уверен ли пользователь
                if (group.groupType == 1) {
                    val popupMenu = PopupMenu(button.context, button)
                    popupMenu.menu.add(0, 0, 0, R.string.group_event_join)
                    popupMenu.menu.add(0, 1, 0, R.string.group_event_join_unsure)
                    // Menu item id 0 joins with true and id 1 with false; returning true marks the
                    // click as handled.
                    popupMenu.setOnMenuItemClickListener{ item ->
                        `object`.presenter.joinGroup(item.itemId == 0)
                        true
                    }
                    popupMenu.show()
                } else {
                    `object`.presenter.joinGroup(true)
                }
            }
            reject.setOnClickListener { `object`.presenter.onLeaveClicked() }
        }
    }

}
