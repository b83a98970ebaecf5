/*
 * Mirrors the shared player for UI observers. The constructor registers with AudioFacade as a
 * player listener, and state events update currentTrack and reach PlayerModelObserver instances
 * through ObservableModel. Play requests are forwarded to AudioFacade. currentTrack travels
 * through saveState and restoreState in a Bundle, and release unregisters the listener.
 */
package com.vk.music.model;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.util.ToastUtils;
import com.renrero.next.R;
import com.renrero.next.api.ResultCallback;
import com.renrero.next.api.audio.GetRecommendationsRequest;
import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerController;
import com.renrero.next.audio.player.PlayerEventListener;
import com.renrero.next.audio.player.PlayerInfo;
import com.renrero.next.audio.player.PlayerRefer;
import com.renrero.next.audio.player.PlayerState;
import com.renrero.next.audio.player.PlayerTrack;
import com.renrero.next.data.VKList;

import java.util.List;

public final class MusicPlayerModel2 extends ObservableModel<PlayerModel.PlayerModelObserver>
		implements PlayerModel, PlayerEventListener {
	private static final String KEY_PLAYING_TRACK = "playingTrack";

	/**
	 * Track from the latest PLAYING or PAUSED event, or from a restored Bundle; null after IDLE or
	 * STOPPED.
	 */
	private MusicTrack currentTrack;

	public MusicPlayerModel2() {
		AudioFacade.addPlayerListener(this, true);
	}

	@Override
	@Nullable
	public final MusicTrack getCurrentTrack() {
		return currentTrack;
	}

	@Override
	public final boolean isPlaying() {
		return AudioFacade.getPlayer().isPlaying();
	}

	/**
	 * Picks one case. The current track toggles play/pause, and a track found in the list starts
	 * the list at its index. A track outside the list plays alone, and no track starts a non-empty
	 * list at 0. When both are null, or there is no track and the list is empty, nothing happens.
	 */
	@Override
	public final void playTracks(@Nullable MusicTrack track,@Nullable List<MusicTrack> tracklist, PlayerRefer playerRefer) {
		// Passing null to the preferences editor removes the stored query whenever playback starts
		// here.
		saveQuery(null);
		if (track != null && track.equals(AudioFacade.getCurrentTrack())) {
			AudioFacade.togglePlayPause();
		} else {
			int index = tracklist == null ? -1 : tracklist.indexOf(track);
			if(index >= 0) {
				AudioFacade.playTracks(tracklist, index, playerRefer, false);
			} else if (track != null) {
				AudioFacade.play(track, playerRefer, false);
			} else if ((tracklist != null) && (!tracklist.isEmpty())) {
				AudioFacade.playTracks(tracklist, 0, playerRefer, false);
			}
		}
	}

	/** Keeps the catalog section whose tracks play now. */
	public static void setSectionId(String sectionId) {
		AudioFacade.getPrefsEditor().putString("section_id", sectionId).apply();
	}

	public static void saveQuery(String query) {
		AudioFacade.getPrefsEditor().putString("", query).apply();
	}

	@Override
	public final void playSimilar(@NonNull final Context context, @NonNull MusicTrack track, final PlayerRefer playerRefer) {
		// A non-empty result goes to playTracks with no track, so the list starts at its first
		// entry. A null or empty result only shows a toast.
		new GetRecommendationsRequest(100, track.getFullId())
				.setCallback(new ResultCallback() {
					@Override
					public final void onResult(Object items) {
						//noinspection unchecked
						VKList<MusicTrack> tracks = (VKList<MusicTrack>) items;
						if (tracks != null && tracks.size() > 0) {
							playTracks(null, tracks, playerRefer);
						} else {
							ToastUtils.show(R.string.music_toast_similar_tracks_not_found);
						}
					}
				})
				.withContext(context)
				.exec();
	}

	@Override
	public final void restoreState(@NonNull Bundle state) {
		currentTrack = state.getParcelable(KEY_PLAYING_TRACK);
		// Re-registers with the same arguments as the constructor once the saved track is back.
		AudioFacade.removePlayerListener(this);
		AudioFacade.addPlayerListener(this, true);
	}

	@NonNull
	@Override
	public final Bundle saveState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_PLAYING_TRACK, currentTrack);
		return bundle;
	}

	@Override
	public final void release() {
		AudioFacade.removePlayerListener(this);
	}

	@Override
	public final void addListener(@NonNull PlayerModel.PlayerModelObserver observer) {
		super.addObserver(observer);
	}

	@Override
	public final void removeListener(@NonNull PlayerModel.PlayerModelObserver observer) {
		super.removeObserver(observer);
	}

	@Override
	public void onPlayerStateChanged(PlayerState state, PlayerInfo info) {
		// PLAYING and PAUSED take the track from info and notify on every event, even when the
		// track is unchanged. IDLE clears it without notifying.
		switch (state) {
			case IDLE:
				currentTrack = null;
				break;

			case PLAYING:
				currentTrack = info.getTrack();
				notifyObservers(new Notifier<PlayerModelObserver>() {
					@Override
					public void notifyObserver(PlayerModelObserver playerModelObserver) {
						playerModelObserver.onPlaying(MusicPlayerModel2.this);
					}
				});
				break;

			case PAUSED:
				currentTrack = info.getTrack();
				notifyObservers(new Notifier<PlayerModelObserver>() {
					@Override
					public void notifyObserver(PlayerModelObserver playerModelObserver) {
						playerModelObserver.onPaused(MusicPlayerModel2.this);
					}
				});
				break;

			case STOPPED:
				// This is read before clearing so that onStopped fires once: PLAYING, STOPPED,
				// STOPPED gives one call, and IDLE then STOPPED gives none.
				boolean stopped = currentTrack != null;
				currentTrack = null;
				if (stopped) {
					notifyObservers(new Notifier<PlayerModelObserver>() {
						@Override
						public void notifyObserver(PlayerModelObserver playerModelObserver) {
							playerModelObserver.onStopped(MusicPlayerModel2.this);
						}
					});
				}

				break;
		}
	}

	/**
	 * Progress, queue, controller and track-change events are ignored; only state events move
	 * currentTrack.
	 */
	@Override
	public void onProgressChanged(PlayerInfo info) {

	}

	@Override
	public void onQueueChanged(List<PlayerTrack> queue) {

	}

	@Override
	public final void onPlayerEvent(PlayerController player) {
	}

	@Override
	public final void onTrackChanged(PlayerInfo info) {
	}
}
