/*
 * Shows one playlist, read from the adapter's value, as a bottom-sheet header row. The item id and
 * the click both cast value to Playlist. A tap sends the view and that playlist to
 * onPlaylistClick.
 */
package com.vk.music.ui.playlists

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vk.music.dto.Playlist
import com.vk.music.ui.base.BaseDataAdapter
import com.renrero.next.R

class PlaylistHeaderAdapter(private val onPlaylistClick: (View, Playlist) -> Unit) : BaseDataAdapter() {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // The id ignores position and comes only from value. It throws ClassCastException if value
        // is not a Playlist.
        return (value as Playlist).uniqueId().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.music_bottom_sheet_header_playlist, parent, false)
        val holder = PlaylistHeaderHolder(itemView)
        itemView.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // value is read when the tap happens, not when the holder is made, so a later
                // change to value is reflected.
                val playlist = value as Playlist
                onPlaylistClick.invoke(v, playlist)
            }
        })
        return holder
    }
}
