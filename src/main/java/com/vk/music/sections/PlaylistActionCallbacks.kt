/*
 * Reports the outcome of playlist add and delete actions to the user: each success shows a fixed
 * toast text, and each failure hands the API exception to ApiErrors.showError with the application
 * context. The class keeps no state, so one instance can serve any number of actions.
 */
package com.vk.music.sections

import com.vk.api.base.ApiErrors
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ToastUtils
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.dto.Playlist
import com.vk.music.playlist.menu.PlaylistAction
import com.renrero.next.R

class PlaylistActionCallbacks : PlaylistAction.PlaylistActionListener {
    override fun onAddSuccess(action: PlaylistAction, playlist: Playlist) {
        ToastUtils.show(R.string.music_toast_playlist_added)
    }

    override fun onAddError(action: PlaylistAction, e: VKApiExecutionException) {
        ApiErrors.showError(AppContextHolder.context, e)
    }

    override fun onDeleteSuccess(action: PlaylistAction, playlist: Playlist) {
        ToastUtils.show(R.string.music_toast_playlist_deletion_done)
    }

    override fun onDeleteError(action: PlaylistAction, e: VKApiExecutionException) {
        ApiErrors.showError(AppContextHolder.context, e)
    }
}
