package com.vk.music.playlist

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import com.vk.core.widget.BaseViewHolder
import com.vk.core.widget.LifecycleHandler
import com.vk.music.dto.Playlist
import com.vk.music.fragment.playlists.PlaylistsFragmentBuilder

/**
 * "Add to playlist": opens the user's playlists to pick one, and hands the pick (null when none) to
 * the callback. The request code tells this action's result from the others of the activity.
 */
class AddToPlaylistAction(
        private val lifecycleHandler: LifecycleHandler,
        private val callback: Callback,
        private val requestCode: Int
) : BaseViewHolder() {

    interface Callback {
        fun onPlaylistChosen(playlist: Playlist?)
    }

    init {
        lifecycleHandler.addListener(this)
    }

    fun show(activity: Activity) {
        lifecycleHandler.startActivityForResult(key, PlaylistsFragmentBuilder().setPickMode(true).createIntent(activity), requestCode)
    }

    override fun onActivityResult(key: String, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode) {
            callback.onPlaylistChosen(if (resultCode == Activity.RESULT_OK) data?.getParcelableExtra<Parcelable>("result") as Playlist? else null)
        }
    }
}
