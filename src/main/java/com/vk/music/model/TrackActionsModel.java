/*
 * Runs per-track actions for MusicPlayerModel listeners. Each network action (podcast favorite on
 * or off, delete, add or restore, add to or remove from a playlist) starts only when its key is
 * absent from one of six pending maps. It stores the returned Disposable under that key and leaves
 * removal and observer notification to a callback class in this package. Saving, Boom hand-off and
 * removal of saved copies go through AudioFacade and BoomHelper with no pending tracking.
 * currentTrack survives saveState and restoreState; selectedTrack does not.
 */
package com.vk.music.model;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.api.fave.PodcastEpisodeRequest;
import com.vk.music.dto.Playlist;
import com.vk.music.playback.PlaybackTracker;
import com.vk.music.utils.BoomHelper;
import com.renrero.next.api.audio.AddAudioRequest;
import com.renrero.next.api.audio.AddToPlaylistRequest;
import com.renrero.next.api.audio.DeleteAudioRequest;
import com.renrero.next.api.audio.RemoveFromPlaylistRequest;
import com.renrero.next.api.audio.RestoreAudioRequest;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.MediaPlayerHelperI;
import com.renrero.next.auth.AuthManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

public final class TrackActionsModel extends ObservableModel<MusicPlayerModel.MusicPlayerListener>
		implements MusicPlayerModel {
	/**
	 * Set only by playTrack and restoreState; saveState writes it under "target".
	 */
	private MusicTrack currentTrack;

	/*package*/ Map<String, Disposable> myAudioRemoveRequests = new HashMap<>();
	/*package*/ Map<String, Disposable> playlistRequests = new HashMap<>();
	/*package*/ Map<String, Disposable> myAudioAddRequests = new HashMap<>();
	/*package*/ Map<String, Disposable> playlistAddRequests = new HashMap<>();
	/*package*/ Map<String, Disposable> faveAddRequests = new HashMap<>();
	/*package*/ Map<String, Disposable> faveRemoveRequests = new HashMap<>();

	private BoomHelper boomHelper = new BoomHelper();

	public TrackActionsModel() {
	}

	@Override
	public final void release() {
	}

	@NonNull
	@Override
	public final Bundle saveState() {
		Bundle outState = new Bundle();
		outState.putParcelable("target", currentTrack);
		return outState;
	}

	@Override
	public final void restoreState(@NonNull Bundle state) {
		currentTrack = state.getParcelable("target");
	}

	/**
	 * Not written by saveState, so it is lost across a save and restore.
	 */
	@Nullable
	private MusicTrack selectedTrack;

	@Override
	public final void selectTrack(@Nullable MusicTrack track) {
		selectedTrack = track;
	}

	@Override
	public final MusicTrack getSelectedTrack() {
		return selectedTrack;
	}

	@Override
	public final void addListener(@NonNull MusicPlayerModel.MusicPlayerListener listener) {
		addObserver(listener);
	}

	@Override
	public final void removeListener(@NonNull MusicPlayerModel.MusicPlayerListener listener) {
		removeObserver(listener);
	}

	@Override
	@Nullable
	public final MusicTrack getCurrentTrack() {
		return currentTrack;
	}

	@Override
	public final void playTrack(@NonNull MusicTrack track) {
		currentTrack = track;
	}

	@Override
	public final void enqueueTrack(@NonNull MusicTrack track, @NonNull Context context, MediaPlayerHelperI.PlayerCallback playerCallback) {
		playTrackBoom(track, context, playerCallback, BoomHelper.From.PLAYER);
	}

	@Override
	public final void downloadTrack(@NonNull MusicTrack track, @NonNull Context context, MediaPlayerHelperI.PlayerCallback playerCallback) {
		playTrackBoom(track, context, playerCallback, BoomHelper.From.MENU);
	}

	/**
	 * Restricted accounts open the track in Boom, tagged with the caller's From value. They first
	 * pass the callback to dispatchPlayerReferRemoved, but only when there is no subscription.
	 * Other accounts save the track through AudioFacade.saveTracks.
	 */
	private void playTrackBoom(@NonNull MusicTrack track, @NonNull Context context, MediaPlayerHelperI.PlayerCallback playerCallback, BoomHelper.From from) {
		if (AuthManager.getCurrent().isMusicRestricted()) {
			if (!AuthManager.getCurrent().hasMusicSubscription()) {
				PlaybackTracker.dispatchPlayerReferRemoved(playerCallback);
			}

			boomHelper.open(context, track, from);
		} else {
			AudioFacade.saveTracks(Collections.singletonList(track), true);
		}
	}

	/**
	 * For any non-null track this is the exact opposite of isTrackPlaying: true for another user's
	 * track or for an own track marked deleted.
	 */
	@Override
	public final boolean isTrackLoaded(@Nullable MusicTrack track) {
		return track != null && (!AuthManager.isCurrentUser(track.ownerId) || track.deleted);
	}

	@Override
	public final boolean isTrackPlaying(@Nullable MusicTrack track) {
		return track != null && AuthManager.isCurrentUser(track.ownerId) && !track.deleted;
	}

	/**
	 * These two read the podcast favorite flag that FaveAddCallback and FaveRemoveCallback set; a
	 * track with no podcast info is neither.
	 */
	@Override
	public final boolean isTrackPaused(@Nullable MusicTrack track) {
		return track != null && track.getPodcastInfo() != null && track.getPodcastInfo().isFavorite();
	}

	@Override
	public final boolean isTrackQueued(@Nullable MusicTrack track) {
		return track != null && track.getPodcastInfo() != null && !track.getPodcastInfo().isFavorite();
	}

	@Override
	public final boolean isTrackSaved(@NonNull MusicTrack track) {
		return AudioFacade.isSaved(track.getFullId());
	}

	/**
	 * Sends the favorite-on request unless one is pending for this full id. stopTrack keeps its
	 * own map, so an on and an off request can be pending together.
	 */
	@Override
	public final void pauseTrack(@NonNull MusicTrack track) {
		if (faveAddRequests.containsKey(track.getFullId())) {
			return;
		}

		Disposable faveAddRequest = new PodcastEpisodeRequest(track.ownerId, track.id, true)
				.buildCall(new FaveAddCallback(this, track))
				.exec();
		faveAddRequests.put(track.getFullId(), faveAddRequest);
	}

	@Override
	public final void stopTrack(@NonNull MusicTrack track) {
		if (faveRemoveRequests.containsKey(track.getFullId())) {
			return;
		}

		Disposable faveRemoveRequest = new PodcastEpisodeRequest(track.ownerId, track.id, false)
				.buildCall(new FaveRemoveCallback(this, track))
				.exec();
		faveRemoveRequests.put(track.getFullId(), faveRemoveRequest);
	}

	/**
	 * A null playlist deletes from the user's audio, keyed by full id in myAudioAddRequests.
	 * Otherwise it removes from that playlist, keyed by playlistKey in playlistAddRequests. A
	 * repeat call while the matching request is pending is ignored.
	 */
	@Override
	public final void deleteTrack(@NonNull MusicTrack track, @Nullable Playlist playlist) {
		if (playlist == null) {
			if (!myAudioAddRequests.containsKey(track.getFullId())) {
				Disposable myAudioAddRequest = new DeleteAudioRequest(track)
						.buildCall(new MyAudioAddCallback(this, track))
						.exec();
				myAudioAddRequests.put(track.getFullId(), myAudioAddRequest);
			}
		} else {
			if (!playlistAddRequests.containsKey(playlistKey(track, playlist))) {
				Disposable playlistAddRequest = new RemoveFromPlaylistRequest.Builder()
						.setOwnerId(playlist.ownerId)
						.setPlaylistId(playlist.id)
						.setTrack(track)
						.build()
						.buildCall(new PlaylistAddCallback(this, track, playlist))
						.exec();
				playlistAddRequests.put(playlistKey(track, playlist), playlistAddRequest);
			}
		}
	}

	@Override
	public final void removeTrack(@NonNull MusicTrack track) {
		// Touches only AudioFacade's saved copy: no request and no pending entry.
		AudioFacade.removeSaved(new String[]{track.getFullId()});
	}

	/**
	 * Counterpart of deleteTrack: a null playlist adds to or restores in the user's audio,
	 * otherwise the track goes into the playlist.
	 */
	@Override
	public final void addTrack(@NonNull MusicTrack track, @Nullable Playlist playlist, MediaPlayerHelperI.PlayerCallback callback) {
		if (playlist == null) {
			addToMyAudio(track, callback);
		} else {
			addToPlaylist(track, playlist);
		}
	}

	private void addToMyAudio(@NonNull MusicTrack track, MediaPlayerHelperI.PlayerCallback callback) {
		if (!myAudioRemoveRequests.containsKey(track.getFullId())) {
			// A track that MyAudioAddCallback marked deleted is restored rather than added again;
			// MyAudioRemoveCallback clears the flag on success.
			Disposable myAudioRemoveRequest = (track.deleted ?
					new RestoreAudioRequest(track) :
					new AddAudioRequest(track, callback))
					.buildCall(new MyAudioRemoveCallback(this, track))
					.exec();
			myAudioRemoveRequests.put(track.getFullId(), myAudioRemoveRequest);
		}
	}

	private void addToPlaylist(@NonNull MusicTrack track, @NonNull Playlist playlist) {
		if (!playlistRequests.containsKey(playlistKey(track, playlist))) {
			Disposable playlistRemoveRequest = new AddToPlaylistRequest.Builder()
					.setOwnerId(playlist.ownerId)
					.setPlaylistId(playlist.id)
					.setTrack(track)
					.build()
					.buildCall(new PlaylistRemoveCallback(this, track, playlist))
					.exec();
			playlistRequests.put(playlistKey(track, playlist), playlistRemoveRequest);
		}
	}

	/**
	 * Joins the full id, playlist owner id and playlist id with underscores, e.g. full id F, owner
	 * 5 and id 3 give F_5_3. One track can therefore be pending in several playlists at once.
	 */
	static String playlistKey(@NonNull MusicTrack track, @NonNull Playlist playlist) {
		return track.getFullId() + '_' + playlist.ownerId + '_' + playlist.id;
	}
}
