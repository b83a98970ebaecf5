/*
 * Routes user actions on the playlists screen: back, add and retry clicks chosen by view id,
 * opening a playlist, and endless-scroll load-more. It holds the PlaylistsView and reads that
 * view's fragment, model, activity and ref.
 */
package com.vk.music.playlist

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import com.vk.core.widget.BaseViewHolder
import com.vk.music.dto.Playlist
import com.vk.music.fragment.addplaylist.AddPlaylistFragmentBuilder
import com.vk.music.fragment.PlaylistFragment.PlaylistFragmentBuilder
import com.vk.music.view.EndlessScrollListener
import com.renrero.next.R
import com.renrero.next.functions.Consumer

internal class PlaylistsActionHandler(internal val view: PlaylistsView) : BaseViewHolder(), View.OnClickListener, EndlessScrollListener.LoadMoreListener {
    /**
     * Wraps openPlaylist as a Consumer, so the playlist action menu opens playlists through the
     * same path as a row tap.
     */
    class PlaylistCallback(private val handler: PlaylistsActionHandler) : Consumer<Playlist> {
        override fun accept(playlist: Playlist) {
            handler.openPlaylist(playlist)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back_btn -> view.fragment.finish()

            R.id.music_add_playlist_btn -> {
                AddPlaylistFragmentBuilder().show(view.activity)
            }

            R.id.error_retry -> view.refresh()
        }
    }

    /**
     * In personal mode the chosen playlist is returned to the caller as the "result" extra with
     * RESULT_OK and the screen closes. Otherwise the playlist screen opens.
     */
    fun openPlaylist(playlist: Playlist) {
        if (view.model.isPersonal) {
            val data = Intent()
            data.putExtra("result", playlist as Parcelable)
            view.fragment.setResult(Activity.RESULT_OK, data)
            view.fragment.finish()
        } else {
            PlaylistFragmentBuilder(playlist, view.ref).show(view.activity)
        }
    }

    /**
     * Asks for the next page only while model.isLoaded() is true. The same flag also controls the
     * loading footer.
     */
    override fun onLoadMore() {
        if (view.model.isLoaded()) {
            view.model.loadMore()
        }
    }
}
