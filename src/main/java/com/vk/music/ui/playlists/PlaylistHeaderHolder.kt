/*
 * Binds a playlist into the header layout: a thumbnail, a title and two snippet lines, each passed
 * to setTextOrHide. A line that does not apply to the playlist's type gets an empty string. The
 * playlist_menu image is restyled once in init into a chevron with no background. It is not kept
 * as a field, so bind never changes it.
 */
package com.vk.music.ui.playlists

import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vk.core.extensions.setTextOrHide
import com.vk.core.util.ResourceHelper
import com.vk.music.dto.Playlist
import com.vk.music.ui.base.BaseHolder
import com.vk.music.utils.MusicUtils
import com.vk.music.view.ThumbsImageView
import com.renrero.next.R

class PlaylistHeaderHolder(itemView: View) : BaseHolder<Any>(itemView) {

    private val thumbsView: ThumbsImageView
    private val titleView: TextView
    private val snippet1View: TextView
    private val snippet2View: TextView
    private val resourcer = ResourceHelper.getInstance(itemView)

    init {
        thumbsView = itemView.findViewById(R.id.playlist_image)
        titleView = itemView.findViewById(R.id.playlist_title)
        snippet1View = itemView.findViewById(R.id.playlist_snippet1)
        snippet2View = itemView.findViewById(R.id.playlist_snippet2)

        val menuView = itemView.findViewById<ImageView>(R.id.playlist_menu)
        menuView.background = null
        menuView.setImageResource(R.drawable.ic_chevron_24)
        val lp = menuView.layoutParams as ConstraintLayout.LayoutParams
        // The layout params are changed in place to tie the menu's bottom edge to the parent's
        // bottom.
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
    }

    override fun bind(item: Any) {
        // The holder is typed on Any, so this smart cast throws ClassCastException for anything
        // that is not a Playlist.
        item as Playlist

        // A single thumb takes priority; the thumbs collection is used only when thumb is null.
        if (item.thumb != null) {
            thumbsView.setThumb(item.thumb)
        } else {
            thumbsView.setThumbs(item.thumbs)
        }
        titleView.text = item.title
        // Playlists of type 1 get the info snippets, others show their artists
        val snippet1 = if (item.type == Playlist.TYPE_ALBUM) {
            MusicUtils.formatPlaylistInfo(item, resourcer)
        } else ""
        snippet1View.setTextOrHide(snippet1)
        // For albums the second line holds year and genres; for other types it lists the main
        // artists. So a non-album shows only this line, because the first one was given an empty
        // string.
        val snippet2 = if (item.type == Playlist.TYPE_ALBUM) {
            MusicUtils.formatYearAndGenres(resourcer, item.year, item.genres)
        } else {
            MusicUtils.artistsSnippet(resourcer, item.mainArtists)
        }
        snippet2View.setTextOrHide(snippet2)
    }
}
