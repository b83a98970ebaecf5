/*
 * Lays out the chat settings as one RecyclerView list. Position 0 is the title row, bound by
 * ChatTitleVh; positions 1 to 6 are the Row entries in declaration order; the members follow from
 * position 7. Every row except the title is built in code, as a plain TextView or, for
 * notifications, a SwitchCompat. Until setData is called the list is empty and nothing binds, and
 * every tap goes to the ChatSettingsActions given to setCallback.
 */
package com.vk.im.ui.components.chat_settings.vc

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.ui.R

/**
 * The chat settings list: the chat's photo and title, its actions (members, add members, invite
 * link, notifications, clear history, leave), then its members by name.
 */
class ChatSettingsAdapter(private val context: Context) : RecyclerView.Adapter<VhBase>() {

    /**
     * The order of the entries is their order on screen, and each row sits at its ordinal plus
     * one, so reordering them also moves the switch's position.
     */
    private enum class Row(val textRes: Int) {
        MEMBERS(R.string.vkim_chat_settings_members),
        ADD_MEMBERS(R.string.vkim_chat_settings_add_members),
        INVITE_LINK(R.string.vkim_channel_invite_link),
        NOTIFICATIONS(R.string.vkim_chat_settings_notifications),
        CLEAR_HISTORY(R.string.vkim_msg_header_menu_clear_history),
        LEAVE(R.string.vkim_msg_header_menu_leave_chat)
    }

    private var callback: ChatSettingsActions? = null
    private var dialog: Dialog? = null
    private var info = MembersInfo()
    private var members: List<DialogMember> = emptyList()
    private var customTitle: String? = null
    private var notificationsEnabled = true
    private var wide = false

    fun setCallback(callback: ChatSettingsActions) {
        this.callback = callback
    }

    fun setWideMode(wide: Boolean) {
        this.wide = wide
    }

    fun setData(dialog: Dialog, members: DialogMembersList, info: MembersInfo) {
        this.dialog = dialog
        // The members are copied, so later changes to the given list do not reach the adapter.
        this.members = members.copyItems()
        this.info = info
        // The switch starts from the chat's mute state at the moment the data is set.
        notificationsEnabled = !dialog.isMuted(System.currentTimeMillis())
        notifyDataSetChanged()
    }

    fun setCustomTitle(title: String?) {
        customTitle = title
        // Only the title row is redrawn, and only once a chat is set, because before that the list
        // has no rows.
        if (dialog != null) notifyItemChanged(0)
    }

    fun setNotifications(enabled: Boolean, until: Long) {
        notificationsEnabled = enabled
        // Example: NOTIFICATIONS has ordinal 3, so position 4 is redrawn. until is not kept.
        if (dialog != null) notifyItemChanged(1 + Row.NOTIFICATIONS.ordinal)
    }

    /**
     * One title row, six action rows and one row per member; zero until setData.
     */
    override fun getItemCount() = if (dialog == null) 0 else 1 + Row.values().size + members.size

    override fun getItemViewType(position: Int) = when {
        position == 0 -> TYPE_TITLE
        position - 1 == Row.NOTIFICATIONS.ordinal -> TYPE_SWITCH
        else -> TYPE_TEXT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VhBase = when (viewType) {
        TYPE_TITLE -> ChatTitleVh(LayoutInflater.from(context).inflate(R.layout.vkim_chat_settings_title, parent, false))
        else -> {
            val text = if (viewType == TYPE_SWITCH) SwitchCompat(context) else TextView(context)
            text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            text.setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
            object : VhBase(text) {}
        }
    }

    override fun onBindViewHolder(holder: VhBase, position: Int) {
        val callback = callback ?: return
        val dialog = dialog ?: return
        when {
            holder is ChatTitleVh -> holder.bind(dialog, customTitle, info, callback)
            // Positions 1 to 6 map to Row by position - 1. A member at position 9 is members[9 - 1
            // - 6], that is members[2].
            position <= Row.values().size -> bindRow(holder.itemView as TextView, Row.values()[position - 1], callback)
            else -> {
                val member = members[position - 1 - Row.values().size]
                val text = holder.itemView as TextView
                text.text = when (member.type) {
                    // Names come from the profiles in info; an unknown profile, or any other
                    // member type, shows an empty text.
                    MemberType.USER -> info.users.getCached(member.memberId)?.fullName
                    MemberType.GROUP -> info.groups.getCached(member.memberId)?.title
                    else -> null
                }.orEmpty()
                text.setOnClickListener { callback.onMemberClick(member) }
                // A long press reports the member's menu and returns true, so no click follows it.
                text.setOnLongClickListener { callback.onMemberMenuClick(member); true }
            }
        }
    }

    private fun bindRow(view: TextView, row: Row, callback: ChatSettingsActions) {
        view.setText(row.textRes)
        if (view is SwitchCompat) {
            // The listener is removed before isChecked is set, so that binding does not report a
            // toggle.
            view.setOnCheckedChangeListener(null)
            view.isChecked = notificationsEnabled
            view.setOnCheckedChangeListener { _, checked -> callback.onNotificationsToggle(checked) }
            return
        }
        // Action rows share the text view type with member rows, so a recycled member row would
        // otherwise keep its long press.
        view.setOnLongClickListener(null)
        view.setOnClickListener {
            when (row) {
                Row.MEMBERS -> callback.onMembersClick()
                Row.ADD_MEMBERS -> callback.onAddMembersClick()
                Row.INVITE_LINK -> callback.onInviteLinkClick()
                Row.CLEAR_HISTORY -> callback.onClearHistoryClick()
                Row.LEAVE -> callback.onLeaveClick()
                Row.NOTIFICATIONS -> Unit
            }
        }
    }

    private companion object {
        const val TYPE_TITLE = 0
        const val TYPE_TEXT = 1
        const val TYPE_SWITCH = 2
    }
}
