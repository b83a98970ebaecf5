/*
 * Receives the outcome of the AddToPlaylistRequest that TrackActionsModel.addToPlaylist starts.
 * Either outcome removes the playlistRequests entry so the same track and playlist can be sent
 * again, then observers are notified, with the response on success.
 */
package com.vk.music.model;

import com.vk.api.base.ApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.Playlist;
import com.renrero.next.api.audio.AddToPlaylistRequest;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.utils.L;

/**
 * Uses the same playlistKey as addToPlaylist, so the entry clears only while the playlist's
 * owner id and id are unchanged.
 */
final class PlaylistRemoveCallback implements ApiCallback {
	final TrackActionsModel owner;
	final MusicTrack track;
	final Playlist playlist;

	PlaylistRemoveCallback(TrackActionsModel owner, MusicTrack track, Playlist playlist) {
		this.owner = owner;
		this.track = track;
		this.playlist = playlist;
	}

	@Override
	public final void onError(VKApiExecutionException ex) {
		owner.playlistRequests.remove(TrackActionsModel.playlistKey(track, playlist));

		L.d("vk", ex.toString());
		owner.notifyObservers(new PlaylistRemoveErrorNotifier(this, ex));
	}

	@Override
	public final void onSuccess(Object result) {
		// The cast expects the call to deliver an AddToPlaylistRequest.Response, whose playlist
		// field PlaylistRemovedNotifier reads.
		AddToPlaylistRequest.Response response = (AddToPlaylistRequest.Response) result;

		owner.playlistRequests.remove(TrackActionsModel.playlistKey(track, playlist));
		owner.notifyObservers(new PlaylistRemovedNotifier(this, response));
	}
}
