/*
 * Shows the new-chat screen as a list whose first row is an editable chat title and whose other
 * rows are the chosen participants, all read from one shared NewChatState. Adapter positions map
 * to user indexes through PositionUtils.toIndex. Each user row has the user id as its stable id. A
 * click on a user row goes to the optional UserSelectListener, and edits to the title go to a
 * TitleTextWatcher built on the same state.
 */
package com.vk.im.ui.components.new_chat

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.models.users.UserSex
import com.vk.im.ui.R
import com.vk.im.ui.views.OnlineIndicator
import com.vk.im.ui.views.avatars.AvatarView

internal class NewChatAdapter(private val state: NewChatState,
                              private val listener: UserSelectListener?,
                              context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    init {
        // Stable ids let RecyclerView match rows across notifyDataSetChanged, which needs
        // getItemId to be unique for each row.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        // One title row plus one row per user, so with no users the list still shows the title.
        return 1 + state.users.size
    }

    override fun getItemId(position: Int): Long {
        when (position) {
            // The title row gets the fixed id -1, and user rows use their user id.
            0 -> return -1
            else -> return state.users[PositionUtils.toIndex(position)].id.toLong()
        }
    }

    override fun getItemViewType(position: Int): Int {
        when (position) {
            0 -> return TYPE_TITLE
            else -> return TYPE_USER
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_TITLE -> (holder as TitleViewHolder).bind(state)
            TYPE_USER -> (holder as UserViewHolder).bind(position, state, listener)
        }
    }

    /**
     * Any view type other than the two codes in the companion is rejected with an exception.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TITLE -> TitleViewHolder(inflater.inflate(R.layout.vkim_new_chat_title_vh, parent, false))
            TYPE_USER -> UserViewHolder(inflater.inflate(R.layout.vkim_new_chat_user_vh, parent, false))
            else -> throw IllegalArgumentException("Unknown view type $viewType!")
        }
    }

    internal class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val context: Context
        private val avatar: AvatarView
        private val online: ImageView
        private val nameView: TextView
        private val subtitleView: TextView

        init {
            context = itemView.context
            avatar = itemView.findViewById(R.id.vkim_avatar)
            online = itemView.findViewById(R.id.online)
            nameView = itemView.findViewById(R.id.vkim_username)
            subtitleView = itemView.findViewById(R.id.vkim_subtitle)
        }

        @SuppressLint("SetTextI18n")
        fun bind(position: Int, state: NewChatState, listener: UserSelectListener?) {
            // The title takes position 0, so the user index comes from PositionUtils.toIndex
            // rather than from the position itself.
            val user = state.users[PositionUtils.toIndex(position)]
            val myUser = state.user
            nameView.text = "${user.getFirstName(UserNameCase.NOM)} ${user.getLastName(UserNameCase.NOM)}"
            val subtitlePattern: Int
            // The pattern is chosen from the current user's sex: FEMALE picks invited_by_f, and
            // any other value picks invited_by_m.
            if (myUser.sex === UserSex.FEMALE) {
                subtitlePattern = R.string.invited_by_f
            } else {
                subtitlePattern = R.string.invited_by_m
            }
            subtitleView.text = context.getString(subtitlePattern, "${myUser.getFirstName(UserNameCase.NOM)} ${myUser.getLastName(UserNameCase.NOM)}")
            OnlineIndicator.bind(online, user)
            avatar.bind(user)
            // The lambda captures the user from this bind, so a recycled holder gets a new
            // listener each time it is bound again.
            itemView.setOnClickListener { listener?.onUserSelected(user.id) }
        }
    }

    internal class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView
        private var textWatcher: TextWatcher? = null

        init {
            title = itemView.findViewById(R.id.vkim_title)
        }

        fun bind(state: NewChatState) {
            title.text = state.title
            // The old watcher is removed before a new one is added, so a recycled holder doesn't
            // keep feeding edits into an earlier state. The text is also set before the watcher is
            // attached, so setting it doesn't fire the new watcher.
            title.removeTextChangedListener(textWatcher)
            textWatcher = TitleTextWatcher(state)
            title.addTextChangedListener(textWatcher)
        }
    }

    companion object {
        /**
         * These codes come from getItemViewType and are matched in onCreateViewHolder and
         * onBindViewHolder.
         */
        private val TYPE_TITLE = 0
        private val TYPE_USER = 1
    }
}
