/*
 * Shows a music track as a row in a profile info list. MusicItem holds a track and a click
 * callback. Its holder wraps an AudioTrackView in a padded FrameLayout. On bind the holder hands
 * the track to the player and stores the item's callback. A tap calls that callback with the bound
 * item, while a long press is forwarded to the player.
 */
package com.vk.profile.adapter.items

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.profile.adapter.BaseInfoItem
import com.renrero.next.AudioTrackView
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack
import com.renrero.next.ui.holder.BaseViewHolder
import me.brasavel.appkit.views.UsableRecyclerView

class MusicItem(var track: MusicTrack, private val onClick: (MusicItem) -> Unit) : BaseInfoItem() {

    override fun createHolder(parent: ViewGroup): BaseViewHolder<*> {
        return MusicViewHolder(parent.context)
    }

    override fun getSectionTitle(pos: Int): String? = null

    override fun getLayoutType(): Int = -20

    override fun getSpanSize(): Int = 0

    fun getOnClick() = onClick

    class MusicViewHolder(context: Context) : BaseViewHolder<Any>(FrameLayout(context)),
            UsableRecyclerView.Clickable, UsableRecyclerView.LongClickable {

        /**
         * This stays null until the first bind, so a tap before then does nothing.
         */
        private var callback: ((MusicItem) -> Unit)? = null

        /**
         * The player's own click and long-click handling is switched off in init, so taps reach onClick
         * and long presses reach b().
         */
        private val player = AudioTrackView(context)

        init {
            (itemView as ViewGroup).addView(player)
            // The same post_side_padding is applied on the left and right, with no vertical
            // padding.
            itemView.setPadding(resources.getDimensionPixelOffset(R.dimen.post_side_padding), 0,
                    resources.getDimensionPixelOffset(R.dimen.post_side_padding), 0)

            player.setOnClickListener(null)
            player.setOnLongClickListener(null)
            player.isLongClickable = false
            player.isClickable = false
        }

        override fun bind(item: Any?) {
            val item = item as MusicItem

            player.setData(item.track)
            callback = item.getOnClick()
        }

        override fun onLongClick(): Boolean {
            // The player's result is returned unchanged and decides whether the long press counts
            // as handled.
            return player.onLongClick(player)
        }

        override fun onClick() {
            callback?.invoke(item as MusicItem)
        }

    }

}
