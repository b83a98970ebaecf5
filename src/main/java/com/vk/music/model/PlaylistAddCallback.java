package com.vk.music.model;

import com.vk.api.base.ApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.Playlist;
import com.renrero.next.api.audio.RemoveFromPlaylistRequest;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.utils.L;

/**
 * Rebuilds the key with playlistKey from the same track and playlist. It matches the deleteTrack
 * entry only while the playlist's owner id and id are unchanged.
 */
final class PlaylistAddCallback implements ApiCallback {
	final TrackActionsModel owner;
	final MusicTrack track;
	final Playlist playlist;

	PlaylistAddCallback(TrackActionsModel owner, MusicTrack track, Playlist playlist) {
		this.owner = owner;
		this.track = track;
		this.playlist = playlist;
	}

	@Override
	public final void onError(VKApiExecutionException ex) {
		owner.playlistAddRequests.remove(TrackActionsModel.playlistKey(track, playlist));

		L.d("vk", ex.toString());
		owner.notifyObservers(new PlaylistAddErrorNotifier(this, ex));
	}

	@Override
	public final void onSuccess(Object result) {
		// The cast comes before removal. A result of another type throws and leaves the pending
		// entry in place.
		RemoveFromPlaylistRequest.Response response = (RemoveFromPlaylistRequest.Response) result;

		owner.playlistAddRequests.remove(TrackActionsModel.playlistKey(track, playlist));
		owner.notifyObservers(new PlaylistAddedNotifier(this, response));
	}
}
