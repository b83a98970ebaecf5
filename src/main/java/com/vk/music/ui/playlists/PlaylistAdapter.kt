/*
 * Turns a list of playlists into rows inflated from layoutId, with stable ids taken from each
 * playlist's uniqueId. A tap on a row goes to onItemClick. The optional menu view is shown or
 * hidden according to hideMenu, and if onMenuClick is given, taps on the menu go to it. Both
 * listeners are attached once per holder and read the bound playlist when the tap happens, so
 * rebinding needs no new listeners.
 */
package com.vk.music.ui.playlists

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vk.music.dto.Playlist
import com.vk.music.ui.base.BaseMusicAdapter
import com.renrero.next.R

class PlaylistAdapter(
        private val onItemClick: (View, Playlist) -> Unit,
        private val onMenuClick: ((View, Playlist) -> Unit)? = null,
        @LayoutRes private val layoutId: Int = R.layout.music_playlist_item2,
        private val hideMenu: Boolean = false
) : BaseMusicAdapter<Playlist, PlaylistItemHolder>() {

    init {
        // RecyclerView rejects a change to stable ids once observers are registered, so this must
        // run in init, before the adapter is attached.
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // Two playlists with equal uniqueId would get the same item id and could be treated as one
        // row during change animations.
        return getItem(position).uniqueId().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistItemHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(layoutId, parent, false)
        val holder = PlaylistItemHolder(itemView)
        holder.itemView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                val playlist = holder.item
                if (playlist != null) {
                    onItemClick.invoke(v, playlist)
                }
            }
        })

        // menuView is null when the layout has no playlist_menu, and then both this line and the
        // listener below are skipped. A hidden menu still gets a listener when onMenuClick is
        // given.
        holder.menuView?.visibility = if (hideMenu) View.GONE else View.VISIBLE
        if (onMenuClick != null) {
            holder.menuView?.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    val playlist = holder.item
                    if (playlist != null) {
                        onMenuClick.invoke(v, playlist)
                    }
                }
            })
        }
        return holder
    }
}
