/*
 * Puts a PlaylistAdapter inside a titled block that holds a horizontal RecyclerView and a "show
 * all" button. onCreateViewHolder builds the block and stores its layout manager. scrollToStart
 * does nothing until a holder has been created. notifyPlaylistChanged matches a playlist by
 * uniqueId in the inner adapter and refreshes only that row.
 */
package com.vk.music.ui.playlists

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.vk.core.util.Screen
import com.vk.lists.spacing.SpacingDecoration
import com.vk.music.dto.Playlist
import com.vk.music.ui.base.BaseDataAdapter
import com.vk.music.ui.base.HeaderHolder
import com.renrero.next.R

class PlaylistsBlockAdapter(private val showAllClickListener: View.OnClickListener, private val playlistAdapter: PlaylistAdapter) : BaseDataAdapter() {

    /**
     * Replaced on each onCreateViewHolder call, so scrollToStart acts on the most recently created
     * block.
     */
    private var layoutManager: LinearLayoutManager? = null
    private var recyclerView: RecyclerView? = null

    fun notifyPlaylistChanged(playlist: Playlist) {
        val items = playlistAdapter.items
        // Takes the first matching index, or -1 when there is none, and nothing is refreshed then.
        // For example, with ids [5, 9, 9] and a playlist whose id is 9, position 1 is refreshed.
        val position = items.indices.firstOrNull { items[it].uniqueId() == playlist.uniqueId() } ?: -1
        if (position >= 0) {
            playlistAdapter.notifyItemChanged(position)
        }
    }

    fun scrollToStart() {
        layoutManager?.scrollToPosition(0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val itemView = LayoutInflater.from(context).inflate(R.layout.music_header_scrolling_block, parent, false)
        itemView.findViewById<TextView>(R.id.music_block_title).setText(R.string.music_title_playlists)
        itemView.findViewById<View>(R.id.music_show_all_btn).setOnClickListener(showAllClickListener)

        // A new manager is made per holder because a LayoutManager can be attached to only one
        // RecyclerView at a time.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val recyclerView = itemView.findViewById<RecyclerView>(R.id.list)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = playlistAdapter
        val spacing = Screen.dp(8)
        recyclerView.addItemDecoration(SpacingDecoration(spacing))
        // The inner list does not send nested scroll events to the outer scrolling parent.
        recyclerView.isNestedScrollingEnabled = false
        this.recyclerView = recyclerView

        return HeaderHolder(itemView)
    }

}
