/*
 * Wraps one BaseMsgListItem and the view it built as a RecyclerView row. The data object lives as
 * long as the holder, while bind binds whatever MsgListItemHolder it is given, which need not be
 * that same object. The update calls for users, emails, groups, audio and voice-message tracks,
 * sticker state, counts and extra views go to the item as they are. onDetached does nothing here
 * and is open for subclasses.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.User
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.media.audiomsg.AudioMsgTrack
import com.vk.im.ui.views.sticker.StickerAnimationState

/**
 * A row of the message list: the view of its item, bound with the state the adapter fills in data
 */
open class ItemHolder(val item: BaseMsgListItem, view: View) : RecyclerView.ViewHolder(view) {
    val data = MsgListItemHolder()

    fun bind(data: MsgListItemHolder) = item.bind(data)

    fun onUserUpdated(user: User) = item.onUserUpdated(user)

    fun onEmailUpdated(email: Email) = item.onEmailUpdated(email)

    fun onGroupUpdated(group: Group) = item.onGroupUpdated(group)

    fun onAudioTrackChanged(track: AudioTrack) = item.onAudioTrackChanged(track)

    fun onAudioMsgTrackChanged(track: AudioMsgTrack) = item.onAudioMsgTrackChanged(track)

    fun onStickerStateChanged(state: StickerAnimationState) = item.onStickerStateChanged(state)

    fun onCountsChanged(position: Int, primary: Int, secondary: Int) = item.onCountsChanged(position, primary, secondary)

    fun getExtraView(position: Int): View? = item.getExtraView(position)

    open fun onDetached() {}
}
