/*
 * Builds playlist row holders from one of two layouts and wires their clicks. Tapping the row
 * opens the playlist screen. When an activity can be found and an action is given, the menu view
 * opens an action menu instead; that menu's consumer opens the original of the chosen playlist.
 * The source string comes through the SectionCallback title hook and is passed to both the screen
 * and the menu. It stays null until a title is reported.
 */
package com.vk.music.sections.types

import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vk.core.util.ContextUtils
import com.vk.music.dto.Playlist
import com.vk.music.fragment.PlaylistFragment.PlaylistFragmentBuilder
import com.vk.music.fragment.menu.PlaylistMenuDialog
import com.vk.music.playlist.menu.PlaylistAction
import com.vk.music.ui.playlists.PlaylistItemHolder
import com.renrero.next.R
import com.renrero.next.functions.Consumer

class PlaylistViewHolder private constructor(itemView: View) : PlaylistItemHolder(itemView), SectionViewHolder.SectionCallback {
    /**
     * Read inside the click lambdas when a click happens, not when the holder is built, so a title
     * reported after creation still reaches the opened screen or menu.
     */
    private var source: String? = null

    override fun onTitleChanged(title: String) {
        source = title
    }

    companion object {
        private fun inflateHolder(parent: ViewGroup, @LayoutRes layoutRes: Int, action: PlaylistAction?): PlaylistViewHolder {
            val holder =
                    PlaylistViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false))
            val context = holder.itemView.context
            val activity = ContextUtils.findActivity(context)
            // The menu listener is attached only when both an activity and an action exist;
            // otherwise this code leaves the menu view without a listener.
            if (activity != null && action != null) {
                val menuView = holder.menuView
                if (menuView != null) {
                    menuView.setOnClickListener {
                        // The item is read at click time, so a click before any bind does nothing.
                        holder.item?.let {
                            PlaylistMenuDialog.PlaylistActionMenu(activity,
                                    it,
                                    action,
                                    holder.source,
                                    Consumer<Playlist> { playlist -> PlaylistFragmentBuilder(playlist.getOriginal(), holder.source).start(activity) }).showIn(activity)
                        }
                    }
                }
            }
            // This listener is set even when no action was given, and it passes the activity found
            // above, which may be null.
            holder.itemView.setOnClickListener {
                holder.item?.let {
                    PlaylistFragmentBuilder(it, holder.source).start(activity)
                }
            }
            return holder
        }

        /**
         * Both factories share inflateHolder and differ only in the layout they inflate.
         */
        fun createItem2(parent: ViewGroup, action: PlaylistAction?): PlaylistViewHolder {
            return inflateHolder(parent, R.layout.music_playlist_item2, action)
        }

        fun createItem1(parent: ViewGroup, action: PlaylistAction?): PlaylistViewHolder {
            return inflateHolder(parent, R.layout.music_playlist_item1, action)
        }
    }
}
