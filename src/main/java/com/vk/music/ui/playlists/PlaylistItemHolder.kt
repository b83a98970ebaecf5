/*
 * Binds a playlist into a list row: thumbnail, title, explicit badge and two snippet lines. The
 * badge drawable is tinted once in init, and each bind only toggles its visibility. menuView is
 * public so PlaylistAdapter can set its visibility and attach the menu listener. bind never
 * touches it.
 */
package com.vk.music.ui.playlists

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vk.core.extensions.setTextOrHide
import com.vk.core.util.ContextUtils
import com.vk.core.util.ResourceHelper
import com.vk.music.dto.Playlist
import com.vk.music.ui.base.BaseHolder
import com.vk.music.utils.MusicUtils
import com.vk.music.view.ThumbsImageView
import com.renrero.next.R

open class PlaylistItemHolder(itemView: View) : BaseHolder<Playlist>(itemView) {

    private val thumbView: ThumbsImageView
    private val explicitView: ImageView
    private val titleView: TextView
    private val snippet1View: TextView
    private val snippet2View: TextView
    /**
     * Nullable because PlaylistAdapter accepts any layoutId, and findViewById returns null when
     * the layout has no playlist_menu.
     */
    val menuView: View?

    private val resourcer = ResourceHelper.getInstance(itemView)

    init {
        thumbView = itemView.findViewById(R.id.playlist_image)
        explicitView = itemView.findViewById(R.id.playlist_explicit)
        // The tinted drawable is built once per holder rather than on every bind.
        explicitView.setImageDrawable(ContextUtils.getTintedDrawable(explicitView.context, R.drawable.ic_explicit_16, R.color.caption_gray))
        titleView = itemView.findViewById(R.id.playlist_title)
        snippet1View = itemView.findViewById(R.id.playlist_snippet1)
        snippet2View = itemView.findViewById(R.id.playlist_snippet2)
        menuView = itemView.findViewById(R.id.playlist_menu)
    }

    override fun bind(item: Playlist) {
        if (item.thumb != null) {
            thumbView.setThumb(item.thumb)
        } else {
            thumbView.setThumbs(item.thumbs)
        }
        titleView.text = item.title
        // Both states are set on each bind because recycled holders keep the visibility set by
        // their previous playlist.
        explicitView.visibility = if (item.isExplicit) View.VISIBLE else View.GONE
        // Unlike the header holder, the info snippet is built for every playlist type.
        val snippet1 = MusicUtils.formatPlaylistInfo(item, resourcer)
        snippet1View.setTextOrHide(snippet1)
        // The second snippet is only shown for playlists of type 1
        val snippet2 = if (item.type == Playlist.TYPE_ALBUM) {
            MusicUtils.formatYearAndGenres(resourcer, item.year, item.genres)
        } else ""
        snippet2View.setTextOrHide(snippet2)
    }
}
