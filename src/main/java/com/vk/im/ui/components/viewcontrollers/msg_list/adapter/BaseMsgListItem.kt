/*
 * Base for message-list item renderers: subclasses create a view and bind a MsgListItemHolder to
 * it. They may override the no-op hooks for updates to users, groups, emails, audio, stickers,
 * selection and counters. Two protected helpers format the holder's message time through a shared
 * TimeFormatter into one reusable StringBuilder. They write the result into a TextView or a
 * MsgTimeView.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.User
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.utils.TimeFormatter
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.media.audiomsg.AudioMsgTrack
import com.vk.im.ui.views.msg.MsgTimeView
import com.vk.im.ui.views.sticker.StickerAnimationState

abstract class BaseMsgListItem {
    // Shared instances
    private val timeFormatter = TimeFormatter.DEFAULT
    /**
     * One builder per item instance, cleared before each format so text from an earlier bind never
     * carries over. Calls from several threads at once would share this buffer.
     */
    private val textBuilder = StringBuilder()

    abstract fun createView(inflater: LayoutInflater, parent: ViewGroup): View

    protected fun bindTimeToView(holder: MsgListItemHolder, view: TextView) {
        val msg = holder.msg

        textBuilder.setLength(0)
        // The time is shown only when isPrevSameDialog is set. Otherwise the text is cleared and
        // the view is set to GONE, so it takes no layout space.
        if (holder.isPrevSameDialog) {
            val context = view.context
            timeFormatter.format(msg, context, textBuilder)
            view.text = textBuilder
            view.visibility = View.VISIBLE
        } else {
            view.text = null
            view.visibility = View.GONE
        }
    }

    protected fun bindTimeToWidget(holder: MsgListItemHolder, view: MsgTimeView) {
        val msg = holder.msg
        // The widget gets no visibility change here; passing null is how its time is cleared.
        if (holder.isPrevSameDialog) {
            textBuilder.setLength(0)
            val context = view.context
            timeFormatter.format(msg, context, textBuilder)
            view.setTimeText(textBuilder)
        } else {
            view.setTimeText(null)
        }
    }

    abstract fun bind(holder: MsgListItemHolder)

    open fun onUserUpdated(user: User) {}

    open fun onAudioTrackChanged(track: AudioTrack) {}

    open fun onAudioMsgTrackChanged(track: AudioMsgTrack) {}

    open fun onStickerStateChanged(state: StickerAnimationState) {}

    open fun onEmailUpdated(email: Email) {}

    open fun onGroupUpdated(group: Group) {}

    open fun onSelectionChanged(value: Boolean) {}

    /**
     * The default hook ignores the new counter values.
     */
    open fun onCountsChanged(position: Int, primary: Int, secondary: Int) {

    }

    open fun getExtraView(position: Int): View? {
        return null
    }

    /**
     * Items are not swipeable unless a subclass overrides this.
     */
    open fun isSwipeable(position: Int): Boolean {
        return false
    }

    open fun onItemAttached(position: Int) {}
}
