/*
 * Keeps the edit in a MusicEditPlaylistDataContainer: the working track list plus the sets of
 * tracks added and removed by the user. With these, tracks that arrive after editing began can be
 * rebuilt with the edits applied. The constructor starts the only load at once for an existing
 * playlist. save waits on that load while it is pending, and listeners hear results through
 * notifyObservers.
 */
package com.vk.music.playlist

import android.os.Bundle
import com.vk.api.base.ApiRequest
import com.vk.dto.music.Thumb
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.dto.Playlist
import com.vk.music.model.MusicPlaylistModel
import com.vk.music.model.ObservableModel
import com.renrero.next.api.audio.GetPlaylistRequest
import com.renrero.next.audio.MusicTrack
import com.renrero.next.audio.player.MediaPlayerHelperI
import com.renrero.next.auth.AuthManager
import com.renrero.next.utils.L
import io.reactivex.disposables.Disposable
import org.json.JSONObject

/**
 * The playlist editor's model: a new playlist (starting from the given tracks) or the given one, whose tracks are
 * loaded in one page (the editor keeps a playlist at 100 tracks at most). Saving creates the playlist
 * (audio.createPlaylist) or writes its title, description and tracks in their order (audio.editPlaylist).
 */
class MusicEditPlaylistModel(playlist: Playlist?, tracks: List<MusicTrack>?) :
        ObservableModel<MusicPlaylistModel.Listener>(), MusicPlaylistModel {

    /**
     * For a new playlist the given tracks are copied into a mutable list, empty when none were
     * given. For an existing one the tracks stay null until loadMore fills them.
     */
    private val data = MusicEditPlaylistDataContainer(isNewPlaylist = playlist == null, title = playlist?.title,
            description = playlist?.description, thumb = playlist?.thumb, playlist = playlist,
            tracks = if (playlist == null) ArrayList(tracks.orEmpty()) else null)
    /**
     * True only while an existing playlist's single page is still to come; once set false it is
     * never set true again.
     */
    private var hasMore = playlist != null
    private var loadRequest: Disposable? = null
    private var saveRequest: Disposable? = null
    /**
     * Set by save when it must wait on the load, so that the load's success or failure completes
     * the save.
     */
    private var saveOnLoad = false

    init {
        loadMore()
    }

    override fun isNewPlaylist(): Boolean = data.isNewPlaylist

    override fun getPlaylist(): Playlist? = data.playlist

    override fun getTitle(): String? = data.title

    override fun setTitle(title: String?) {
        data.title = title
    }

    override fun getDescription(): String? = data.description

    override fun setDescription(description: String?) {
        data.description = description
    }

    override fun getThumb(): Thumb? = data.thumb

    override fun getTracks(): List<MusicTrack>? = data.tracks

    override fun getTrackList(): List<MusicTrack> = data.tracks.orEmpty()

    override fun getRemoved(): Collection<MusicTrack> = data.removedTracks

    override fun containsTrack(track: MusicTrack): Boolean = data.tracks?.contains(track) == true

    override fun addTrack(track: MusicTrack) {
        // Creates the list when the tracks have not loaded yet; the merge on load keeps these
        // additions through addedTracks.
        val list = data.tracks ?: ArrayList<MusicTrack>().also { data.tracks = it }
        list.add(track)
        // Adding undoes an earlier removal of an equal track, so the two sets never both hold it.
        data.removedTracks.remove(track)
        data.addedTracks.add(track)
    }

    override fun addTracks(tracks: List<MusicTrack>) {
        tracks.forEach { addTrack(it) }
    }

    override fun removeTrack(track: MusicTrack) {
        data.tracks?.remove(track)
        data.addedTracks.remove(track)
        data.removedTracks.add(track)
    }

    override fun moveTrack(fromPosition: Int, toPosition: Int) {
        val list = data.tracks ?: return
        // Moving from 0 to 2 in [A, B, C]: removeAt gives [B, C], then adding A at 2 gives [B, C,
        // A].
        list.add(toPosition, list.removeAt(fromPosition))
    }

    override fun hasMore(): Boolean = hasMore

    override fun loadMore() {
        val playlist = data.playlist
        if (!hasMore || playlist == null || loadRequest != null) return
        // Asks for one page of 100 tracks from offset 0. The loadRequest check keeps a second call
        // from starting another request.
        loadRequest = GetPlaylistRequest.Builder(playlist, MediaPlayerHelperI.PlayerCallback { null }).offset(0).count(100)
                .build().toUiObservable().subscribe({ result ->
                    loadRequest = null
                    hasMore = false
                    val page = ArrayList(result.tracks)
                    // Merges edits made meanwhile: added tracks are appended, then removed ones
                    // are taken out. A page [A, B] with added [C] and removed [B] gives [A, C].
                    data.tracks = ArrayList(page).apply { addAll(data.addedTracks); removeAll(data.removedTracks) }
                    notifyObservers { it.onTracksLoaded(this, page) }
                    if (saveOnLoad) save()
                }, { e ->
                    loadRequest = null
                    L.w(e)
                    // A failed load while a save waits is reported as a save error. Errors other
                    // than VKApiExecutionException are only logged.
                    if (e is VKApiExecutionException) notifyObservers { if (saveOnLoad) it.onSaveError(e) else it.onLoadError(e) }
                    saveOnLoad = false
                })
    }

    override fun save() {
        if (saveRequest != null) return
        // The tracks are sent in full, so a playlist whose tracks have not come yet is saved once they have.
        saveOnLoad = hasMore
        // Returns after starting or joining the load; the load's success runs save again.
        if (hasMore) return loadMore()
        val playlist = data.playlist
        val request = object : ApiRequest<Playlist>(if (playlist == null) "audio.createPlaylist" else "audio.editPlaylist") {
            override fun parseResponse(json: JSONObject): Playlist = Playlist(json.getJSONObject("response"))
        }
        request.putParam("owner_id", playlist?.ownerId ?: AuthManager.getCurrent().uid)
        if (playlist != null) request.putParam("playlist_id", playlist.id)
        request.putParam("title", data.title)
        request.putParam("description", data.description)
        // Sends the whole current list, in its present order, as comma-joined fullId values.
        request.putParam("audio_ids", getTrackList().joinToString(",") { it.fullId })
        saveRequest = request.toUiObservable().subscribe({ saved ->
            saveRequest = null
            notifyObservers { it.onSaved(this, saved) }
        }, { e ->
            saveRequest = null
            L.w(e)
            if (e is VKApiExecutionException) notifyObservers { it.onSaveError(e) }
        })
    }

    override fun addListener(listener: MusicPlaylistModel.Listener) {
        addObserver(listener)
    }

    override fun removeListener(listener: MusicPlaylistModel.Listener) {
        removeObserver(listener)
    }

    /**
     * Nothing of the edit is kept across a restart.
     */
    override fun saveState(): Bundle = Bundle.EMPTY

    override fun restoreState(state: Bundle) {
    }

    override fun release() {
        // Disposing drops any pending result, so listeners hear nothing after release.
        loadRequest?.dispose()
        saveRequest?.dispose()
    }
}
