/*
 * Runs the add and remove actions of a playlist menu and reports their results to
 * PlaylistActionListener observers through ObservableModel notifiers. add sends a follow request
 * and remove sends a delete request. Each request subscribes a PlaylistRequestObserver, which
 * holds the playlist's fullId in followKeys or unfollowKeys while the request runs, so a repeated
 * tap for the same playlist is ignored. canRemove records followed copies in followedCopies, and
 * isDeleteAction reads that set, so canRemove has to run for a playlist before isDeleteAction
 * gives the right answer for it.
 */
package com.vk.music.playlist.menu

import android.content.Context
import android.os.Bundle
import android.support.annotation.CallSuper
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.dto.Playlist
import com.vk.music.dto.PlaylistLink
import com.vk.music.model.ObservableModel
import com.vk.music.utils.BoomHelper
import com.vk.music.utils.PlaylistUtils
import com.renrero.next.api.audio.DeletePlaylistRequest
import com.renrero.next.api.audio.FollowPlaylistRequest
import com.renrero.next.audio.player.MediaPlayerHelperI
import com.renrero.next.auth.AuthManager
import com.renrero.next.utils.L
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class PlaylistMenuPresenter(private val player: MediaPlayerHelperI.PlayerCallback) : ObservableModel<PlaylistAction.PlaylistActionListener>(), PlaylistAction {

    /**
     * fullIds of playlists with a follow request in flight.
     */
    private val followKeys = HashSet<String>()
    /**
     * fullIds of playlists with a delete request in flight.
     */
    private val unfollowKeys = HashSet<String>()
    /**
     * Playlist ids that canRemove saw with an original, meaning they are copies.
     */
    private val followedCopies = HashSet<Int>()
    private val boomHelper = BoomHelper()

    override fun restoreState(args: Bundle) {
    }

    /**
     * Nothing is saved, so in-flight keys and followedCopies are not carried over a restore.
     */
    override fun saveState(): Bundle = Bundle.EMPTY

    override fun addListener(listener: PlaylistAction.PlaylistActionListener) {
        addObserver(listener)
    }

    override fun removeListener(listener: PlaylistAction.PlaylistActionListener) {
        removeObserver(listener)
    }

    override fun download(activity: Context, playlist: Playlist) {
        val auth = AuthManager.getCurrent()
        // Only restricted accounts are sent to BoomHelper; for any other account this does
        // nothing.
        if (auth.isMusicRestricted()) {
            boomHelper.openInBoom(activity, playlist.id, playlist.ownerId, playlist.accessKey, BoomHelper.From.MENU)
        }
    }

    override fun add(playlist: Playlist) {
        val playlistKey = playlist.fullId
        if (!followKeys.contains(playlistKey)) {
            // On success the returned link is stored on the playlist and listeners get
            // onAddSuccess.
            FollowPlaylistRequest(playlist.id, playlist.ownerId, playlist.accessKey, player).observe().subscribe(LinkFetchObserver(playlist, playlistKey, followKeys))
        }
    }

    override fun remove(playlist: Playlist) {
        val playlistKey = playlist.fullId
        if (!unfollowKeys.contains(playlistKey)) {
            val link = playlist.link

            // A linked playlist is deleted through its link's ids. For example, a playlist with id
            // 5 and owner 10, linked as playlist 7 of owner 20, sends DeletePlaylistRequest(7,
            // 20).
            val playlistId = link?.playlistId ?: playlist.id
            val ownerId = link?.ownerId ?: playlist.ownerId

            DeletePlaylistRequest(playlistId, ownerId).observe().subscribe(UnlinkObserver(playlist, playlistKey, unfollowKeys))
        }
    }

    override fun canShare(playlist: Playlist): Boolean {
        return PlaylistUtils.canShare(playlist)
    }

    override fun canAdd(playlist: Playlist): Boolean {
        // Adding is refused for a restricted playlist, one the user owns, one already linked, or
        // one whose original the user owns.
        if (playlist.isRestricted) return false
        if (AuthManager.isCurrentUser(playlist.ownerId)) return false
        if (playlist.link != null) return false

        val parent = playlist.original
        return parent == null || !AuthManager.isCurrentUser(parent.ownerId)
    }

    /**
     * The user's own playlists and their followed copies can be removed; a copy's id is kept, so
     * that removing it reads as unfollowing.
     */
    override fun canRemove(playlist: Playlist): Boolean {
        // The id is recorded even when the method then returns false, and it is never removed from
        // the set.
        if (playlist.original != null) followedCopies.add(playlist.id)
        return AuthManager.isCurrentUser(playlist.ownerId) || playlist.link != null
    }

    /**
     * True for any id that canRemove has not recorded as a copy.
     */
    override fun isDeleteAction(playlistId: Int): Boolean = playlistId !in followedCopies

    override fun release() {
    }

    // Keeps the playlist key in the pending set while its request is running.
    private abstract class PlaylistRequestObserver<T : Any>(private val key: String, private val pending: MutableSet<String>) : Observer<T> {

        private fun removePending() {
            pending.remove(key)
        }

        /**
         * The key is cleared only in onNext and onError.
         */
        final override fun onComplete() {
        }

        final override fun onSubscribe(d: Disposable) {
            // The key is added on subscription, so the contains check in add or remove skips new
            // requests from then on.
            pending.add(key)
        }

        /**
         * Subclasses must call super so that the key leaves the pending set.
         */
        @CallSuper
        override fun onError(e: Throwable) {
            L.logWarning(e)
            removePending()
        }

        @CallSuper
        override fun onNext(t: T) {
            removePending()
        }
    }

    private inner class LinkFetchObserver(private val playlist: Playlist, key: String, pending: MutableSet<String>) : PlaylistRequestObserver<PlaylistLink>(key, pending) {

        override fun onNext(t: PlaylistLink) {
            super.onNext(t)
            // The playlist object is changed in place, so canAdd returns false for it afterwards.
            playlist.link = t
            notifyObservers(LinkFetchSuccessNotifier())
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            // Only API execution errors reach listeners; other errors are only logged.
            if (e is VKApiExecutionException) {
                notifyObservers(LinkFetchErrorNotifier(e))
            }
        }

        private inner class LinkFetchErrorNotifier(private val error: Throwable) : ObservableModel.Notifier<PlaylistAction.PlaylistActionListener> {

            override fun notifyObserver(listener: PlaylistAction.PlaylistActionListener) {
                // The cast holds because this notifier is only created after the type check in
                // onError.
                listener.onAddError(this@PlaylistMenuPresenter, error as VKApiExecutionException)
            }
        }

        private inner class LinkFetchSuccessNotifier : ObservableModel.Notifier<PlaylistAction.PlaylistActionListener> {

            override fun notifyObserver(listener: PlaylistAction.PlaylistActionListener) {
                listener.onAddSuccess(this@PlaylistMenuPresenter, playlist)
            }
        }
    }

    private inner class UnlinkObserver(private val playlist: Playlist, key: String, pending: MutableSet<String>) : PlaylistRequestObserver<Boolean>(key, pending) {

        override fun onNext(t: Boolean) {
            super.onNext(t)
            // Clearing the link lets canAdd accept this playlist again, unless one of its other
            // checks refuses it.
            playlist.link = null

            notifyObservers(UnlinkSuccessNotifier())
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            if (e is VKApiExecutionException) {
                notifyObservers(UnlinkErrorNotifier(e))
            }
        }

        private inner class UnlinkErrorNotifier(private val error: Throwable) : ObservableModel.Notifier<PlaylistAction.PlaylistActionListener> {

            override fun notifyObserver(listener: PlaylistAction.PlaylistActionListener) {
                // The cast holds for the same reason as in LinkFetchErrorNotifier.
                listener.onDeleteError(this@PlaylistMenuPresenter, error as VKApiExecutionException)
            }
        }

        private inner class UnlinkSuccessNotifier : ObservableModel.Notifier<PlaylistAction.PlaylistActionListener> {

            override fun notifyObserver(listener: PlaylistAction.PlaylistActionListener) {
                listener.onDeleteSuccess(this@PlaylistMenuPresenter, playlist)
            }
        }
    }

}
