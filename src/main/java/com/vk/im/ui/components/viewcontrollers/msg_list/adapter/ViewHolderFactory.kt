/*
 * Turns a view type into a row. createHolder picks a BaseMsgListItem subclass, lets it build its
 * views in code and wraps it in a holder. Each item keeps lateinit references to the views it
 * made, so bind must not run before createView. On bind, each message row reads its entry, message
 * and listener from the MsgListItemHolder, aligns to the start for incoming messages and to the
 * end for others, and marks itself selected while the message is pending. Each then finishes with
 * bindTimeToView.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.content.Context
import android.text.Spanned
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieComposition
import com.vk.core.util.Screen
import com.vk.im.engine.internal.stickers.EngineCallback
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.messages.FwdMsg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.MsgViewHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.MsgContentBuilder
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.image_zhukov.AvatarHelper
import com.vk.im.ui.views.span.SpanLinkMovementMethod
import com.vk.im.ui.views.sticker.StickerAnimationState
import com.vk.im.ui.views.sticker.StickerAnimationView
import com.vk.im.ui.views.sticker.StickerDraweeView
import com.vk.im.ui.views.sticker.StickerLoadListener

/**
 * Makes the message list's rows by entry type: the unread separator (1), the date separator (2), the
 * history's edge (3), a message's sticker, its voice message, its other attaches, and its text (the MsgContentBuilder types)
 */
class ViewHolderFactory(private val context: Context, private val inflater: LayoutInflater, private val imageLoader: AvatarHelper) {

    fun createHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // Types 1 to 3 are the separators and are tested first. Any type that is not a separator
        // and not a sticker, voice-message or attach type goes to MsgPartItem, TYPE_TEXT (50) and
        // TYPE_SERVICE (52) among them.
        val item = if (viewType in 1..3) SeparatorItem(viewType) else if (viewType == MsgContentBuilder.TYPE_STICKER) StickerItem()
                else if (viewType == MsgContentBuilder.TYPE_AUDIO_MSG) AudioMsgItem() else if (viewType == MsgContentBuilder.TYPE_ATTACH) AttachItem()
                else MsgPartItem()
        val view = item.createView(inflater, parent)
        // MsgPartItem rows get MsgViewHolder so that selection changes reach the row's view and
        // its item. Every other kind gets a plain ItemHolder.
        return if (item is MsgPartItem) MsgViewHolder(item, view) else ItemHolder(item, view)
    }

    private class SeparatorItem(private val type: Int) : BaseMsgListItem() {
        private lateinit var view: TextView

        override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
            view = TextView(inflater.context)
            view.gravity = Gravity.CENTER
            // The history's edge (type 3) gets no vertical padding; the unread and date separators
            // get 8dp above and below.
            view.setPadding(0, Screen.dp(if (type == 3) 0 else 8), 0, Screen.dp(if (type == 3) 0 else 8))
            return view
        }

        override fun bind(holder: MsgListItemHolder) {
            // A date separator formats its entry's time in the device's long date format. The
            // history's edge shows no text.
            view.text = when (type) {
                1 -> view.context.getString(R.string.vkim_msg_list_unread_separator)
                2 -> DateFormat.getLongDateFormat(view.context).format(java.util.Date(holder.currEntry.time))
                else -> null
            }
        }
    }

    private class MsgPartItem : BaseMsgListItem() {
        private lateinit var text: TextView
        private lateinit var time: TextView

        override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
            val layout = LinearLayout(inflater.context)
            layout.orientation = LinearLayout.VERTICAL
            layout.setPadding(Screen.dp(12), Screen.dp(4), Screen.dp(12), Screen.dp(4))
            text = TextView(inflater.context)
            time = TextView(inflater.context)
            layout.addView(text)
            layout.addView(time)
            return layout
        }

        override fun bind(holder: MsgListItemHolder) {
            // msg may be null. The check below treats a null message as incoming, so its row
            // aligns to the start.
            val msg = holder.msg
            text.text = holder.currEntry.text
            // A text with links takes the touches on them; the rest of the row's stay the row's
            val links = holder.linkSpan
            // Both parts are needed: a plain String or a missing span listener leaves the text
            // without a movement method.
            if (holder.currEntry.text is Spanned && links != null) {
                text.movementMethod = SpanLinkMovementMethod(text).apply {
                    setClickListener(links)
                    holder.hashtagSpan?.let { setLongClickListener(it) }
                }
                // setMovementMethod makes a TextView clickable and long-clickable, so both are
                // turned back off after it. Taps that miss a link then reach the row.
                text.isClickable = false
                text.isLongClickable = false
            } else {
                // A recycled row may still hold the previous message's movement method. Clearing
                // it stops the old span listeners from handling taps on this text.
                text.movementMethod = null
            }
            (text.parent as LinearLayout).gravity = if (msg?.isIncoming != false) Gravity.START else Gravity.END
            (text.parent as View).isSelected = holder.isPending
            // Each message row ends with bindTimeToView, which fills the time line under the
            // content.
            bindTimeToView(holder, time)
        }

        /**
         * The selection look is put on the layout that holds the text and time.
         */
        override fun onSelectionChanged(value: Boolean) {
            (text.parent as View).isSelected = value
        }
    }

    /**
     * An attach: a photo's picture, another kind's line (its summary); a tap on either opens the attach
     */
    private class AttachItem : BaseMsgListItem() {
        private lateinit var image: FrescoImageView
        private lateinit var text: TextView
        private lateinit var time: TextView

        override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
            val layout = LinearLayout(inflater.context)
            layout.orientation = LinearLayout.VERTICAL
            layout.setPadding(Screen.dp(12), Screen.dp(4), Screen.dp(12), Screen.dp(4))
            image = FrescoImageView(inflater.context)
            text = TextView(inflater.context)
            time = TextView(inflater.context)
            layout.addView(image, Screen.dp(160), Screen.dp(120))
            layout.addView(text)
            layout.addView(time)
            return layout
        }

        override fun bind(holder: MsgListItemHolder) {
            val attach = holder.currEntry.attach
            val msg = holder.msg
            image.visibility = if (attach is AttachImage) View.VISIBLE else View.GONE
            text.visibility = if (attach is AttachImage) View.GONE else View.VISIBLE
            // A photo attach shows its picture with the summary hidden; any other attach shows the
            // summary text that MsgContentBuilder put in the entry.
            if (attach is AttachImage) image.setRemoteImage(attach.toImageList().images) else text.text = holder.currEntry.text
            // The message and attach are captured at bind, but holder.listener is read when the
            // tap happens. One listener serves both views, so picture and text open the same
            // attach.
            val open = View.OnClickListener { holder.listener?.onAttachClick(msg, attach) }
            image.setOnClickListener(open)
            text.setOnClickListener(open)
            (time.parent as LinearLayout).gravity = if (msg?.isIncoming != false) Gravity.START else Gravity.END
            (time.parent as View).isSelected = holder.isPending
            bindTimeToView(holder, time)
        }

        override fun onSelectionChanged(value: Boolean) {
            (time.parent as View).isSelected = value
        }
    }

    /**
     * A voice message: its play control and length; the play control plays it, then the message's next ones
     */
    private class AudioMsgItem : BaseMsgListItem() {
        private lateinit var play: ImageView
        private lateinit var duration: TextView
        private lateinit var time: TextView

        override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
            val layout = LinearLayout(inflater.context)
            layout.orientation = LinearLayout.VERTICAL
            layout.setPadding(Screen.dp(12), Screen.dp(4), Screen.dp(12), Screen.dp(4))
            val row = LinearLayout(inflater.context)
            row.gravity = Gravity.CENTER_VERTICAL
            play = ImageView(inflater.context)
            play.setImageResource(R.drawable.ic_attachment_audio_play)
            duration = TextView(inflater.context)
            row.addView(play, Screen.dp(36), Screen.dp(36))
            row.addView(duration)
            time = TextView(inflater.context)
            layout.addView(row)
            layout.addView(time)
            return layout
        }

        override fun bind(holder: MsgListItemHolder) {
            // Rows of this type come from MsgContentBuilder, which gives voice-message entries
            // only to MsgFromUser messages with an AttachAudioMsg. Both casts hold for such rows.
            val audioMsg = holder.currEntry.attach as AttachAudioMsg
            val msg = holder.msg as MsgFromUser
            // formatElapsedTime reads its argument as seconds: 75 gives 01:15.
            duration.text = DateUtils.formatElapsedTime(audioMsg.duration.toLong())
            // A new FwdMsg carries a copy of the message's attach list, as the MessageAttaches the
            // listener expects. It is built at tap time, so it holds the list as it is then.
            play.setOnClickListener { holder.listener?.onAudioMsgPlay(FwdMsg().apply { attaches = ArrayList(msg.attachList) }, audioMsg) }
            (time.parent as LinearLayout).gravity = if (msg.isIncoming) Gravity.START else Gravity.END
            (time.parent as View).isSelected = holder.isPending
            bindTimeToView(holder, time)
        }

        override fun onSelectionChanged(value: Boolean) {
            (time.parent as View).isSelected = value
        }
    }

    /**
     * A sticker's picture; while the list's stickers play, its animation over it once the engine's sticker loader has it
     */
    private class StickerItem : BaseMsgListItem() {
        private lateinit var image: StickerDraweeView
        private lateinit var animation: StickerAnimationView
        private lateinit var time: TextView
        /**
         * The engine callback last handed to the animation view, kept so a rebind with the same
         * one does not set it again.
         */
        private var loader: EngineCallback? = null

        override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
            val layout = LinearLayout(inflater.context)
            layout.orientation = LinearLayout.VERTICAL
            layout.setPadding(Screen.dp(12), Screen.dp(4), Screen.dp(12), Screen.dp(4))
            val frame = FrameLayout(inflater.context)
            image = StickerDraweeView(inflater.context, null, 0, 0)
            animation = StickerAnimationView(inflater.context, null, 0, 0)
            frame.addView(image, Screen.dp(128), Screen.dp(128))
            frame.addView(animation, Screen.dp(128), Screen.dp(128))
            time = TextView(inflater.context)
            layout.addView(frame)
            layout.addView(time)
            return layout
        }

        override fun bind(holder: MsgListItemHolder) {
            val sticker = (holder.currEntry.attach as AttachSticker).sticker
            image.updateSticker(sticker)
            // A recycled row may still show the last sticker's animation. It is released and
            // hidden before each bind, so only the static picture shows until a new animation
            // loads.
            animation.releaseAnimation()
            animation.visibility = View.GONE
            val callback = holder.syncState
            // A sticker with an animation's url is an animated one
            if (callback != null && holder.stickerState == StickerAnimationState.PLAY && sticker.url.isNotEmpty()) {
                if (loader !== callback) animation.setEngineCallback(callback)
                loader = callback
                animation.setSticker(sticker, object : StickerLoadListener {
                    override fun onStart() = Unit

                    // The animation view shows only once its composition has loaded, so the static
                    // image covers the wait.
                    override fun onLoaded(composition: LottieComposition) {
                        animation.visibility = View.VISIBLE
                        animation.playAnimation()
                    }

                    // On a load error the animation stays hidden and the static picture remains.
                    override fun onError(message: String) = Unit
                })
            }
            (time.parent as LinearLayout).gravity = if (holder.msg?.isIncoming != false) Gravity.START else Gravity.END
            (time.parent as View).isSelected = holder.isPending
            bindTimeToView(holder, time)
        }

        override fun onStickerStateChanged(state: StickerAnimationState) {
            // Playing needs a loaded Lottie drawable; any other case pauses, PLAY without a loaded
            // animation included.
            if (state == StickerAnimationState.PLAY && animation.hasLottieDrawable()) animation.playAnimation() else animation.pauseAnimation()
        }

        /**
         * The selection look goes on the row's layout, the parent of the time line.
         */
        override fun onSelectionChanged(value: Boolean) {
            (time.parent as View).isSelected = value
        }
    }
}
